// Stand-in for Tencent TIM's TIMUserProfile: a live user's profile (type only).
package com.tencent;

public class TIMUserProfile {
}
