/*
 * Describes a scene panel's key layout and offers one native call that sets a key's name.
 * isDataValid accepts the panel only when key_num lies between KEY_NUM_TWO and KEY_NUM_NINE
 * inclusive, so 2 to 9 keys pass while 1 or 10 fail.
 */
package com.ixnezo.clib;

public class CpScenePanel {
	public final static byte KEY_NUM_TWO = 2;
	public final static byte KEY_NUM_THREE = 3;
	public final static byte KEY_NUM_FOUR = 4;
	public final static byte KEY_NUM_FIVE = 5;
	public final static byte KEY_NUM_SIX = 6;
	public final static byte KEY_NUM_SEVEN = 7;
	public final static byte KEY_NUM_EIGHT = 8;
	public final static byte KEY_NUM_NINE = 9;
	public final static int NAME_MAX_LEN = 6;
	public final static int ZH_CHAR_LEN = 3;
	
	public int flag ;
	public byte key_num;
	public byte ice_rule_maxnum;
	public byte ice_rule_curnum;
	public CpScenePanelKey[] key_conf;

	/**
	 * The name goes to CLib unchanged; its length is not checked here against NAME_MAX_LEN.
	 */
	public static int setKey(int dev_handle,byte key_no,String name){
		return CLib.ClCpScenePanelSetKey(dev_handle, key_no, name);
	}
	
	public boolean isDataValid(){
	    return key_num >= KEY_NUM_TWO && key_num <= KEY_NUM_NINE;
	}

}
