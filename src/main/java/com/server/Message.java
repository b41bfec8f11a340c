/*
 * Holds one text string that Worker sends or receives over a socket.
 */
package com.server;

public class Message {
	public String message;
	public Message(String msg)
	{
		message = msg;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public int Length()
	{
		return message.length();
	}
}
