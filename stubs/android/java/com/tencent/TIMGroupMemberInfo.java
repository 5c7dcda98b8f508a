// Stand-in for Tencent TIM's TIMGroupMemberInfo: a member of a live-room group (type only).
package com.tencent;

public class TIMGroupMemberInfo {
}
