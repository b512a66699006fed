/*
 * Holder for one server's name, id, address and port, plus the version it was read with. serverId
 * has only a setter, so nothing here reads it back. Strings start as empty text and ints as 0.
 */
package com.seldavo.bean;

/**
 * One server entry of server_config.xml, with the version of its servers tag.
 */
public class ServerInfo {

	private int version;
	private String serverName = "";
	private int serverId;
	private String serverAddress = "";
	/**
	 * 0 until set.
	 */
	private int serverPort;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
}
