/*
 * Stand-in for the chat SDK's KFChatGroupsEntity (com.zaltetro.lib.ui.entity), outside code that
 * cannot be had: a group chat room with the nick and password used in it.
 */
package com.zaltetro.lib.ui.entity;

public class KFChatGroupsEntity {
	private String mucjid;
	private String name;
	private String nick;
	private String password;

	public KFChatGroupsEntity(String mucjid) {
		this.mucjid = mucjid;
	}

	public KFChatGroupsEntity(String mucjid, String name) {
		this.mucjid = mucjid;
		this.name = name;
	}

	public KFChatGroupsEntity(String mucjid, String name, String nick, String password) {
		this(mucjid, name);
		this.nick = nick;
		this.password = password;
	}

	public String getMucjid() {
		return mucjid;
	}

	public String getNick() {
		return nick;
	}

	public String getPassword() {
		return password;
	}
}
