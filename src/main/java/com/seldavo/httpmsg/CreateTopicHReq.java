/*
 * Plain request bean holding seven string values for creating a topic: the caller's account id and
 * token, plus the topic's background, text, font colour, type and media reference. Every field
 * starts as an empty string, so an unset field reads back as empty rather than null, while setters
 * store whatever they are given, including null.
 */
package com.seldavo.httpmsg;

public class CreateTopicHReq
{
	private String accountId="";
	private String token="";
	private String bgurl="";
	private String content="";
	private String fontcolor="";
	private String type="";
	private String mediaurl="";
	
	public String getAccountId()
	{
	    return accountId;
	}
	public void setAccountId(String accountId)
	{
	    this.accountId = accountId;
	}
	public String getToken()
	{
	    return token;
	}
	public void setToken(String token)
	{
	    this.token = token;
	}
	public String getBgurl()
	{
	    return bgurl;
	}
	public void setBgurl(String bgurl)
	{
	    this.bgurl = bgurl;
	}
	public String getContent()
	{
	    return content;
	}
	public void setContent(String content)
	{
	    this.content = content;
	}
	public String getFontcolor()
	{
	    return fontcolor;
	}
	public void setFontcolor(String fontcolor)
	{
	    this.fontcolor = fontcolor;
	}
	public String getType()
	{
	    return type;
	}
	public void setType(String type)
	{
	    this.type = type;
	}
	public String getMediaurl()
	{
	    return mediaurl;
	}
	public void setMediaurl(String mediaurl)
	{
	    this.mediaurl = mediaurl;
	}
	
	
}
