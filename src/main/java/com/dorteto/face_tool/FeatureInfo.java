/*
 * One search result filled by native matching: ID, similarity, user data.
 */
package com.dorteto.face_tool;

public class FeatureInfo {
	public int id; //搜到的人员ID
	public float similarity;//比对相似度
	public String userData;//搜到的人员userdata
}
