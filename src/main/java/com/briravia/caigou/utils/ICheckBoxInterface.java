/*
 * Declares callbacks taking a group position and checked flag for group and child checks, in plain
 * and edit variants, plus modifyNum.
 */
package com.briravia.caigou.utils;

public interface ICheckBoxInterface {

	void checkEditGroup(int groupPosition, boolean isChecked);

	void checkEditChild(int groupPosition, boolean isChecked);

	void checkGroup(int groupPosition, boolean isChecked);

	void checkChild(int groupPosition, boolean isChecked);

	public void modifyNum();

}
