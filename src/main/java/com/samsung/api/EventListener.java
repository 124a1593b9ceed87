package com.samsung.api;

/*
 * 
 * EventListener interface.
 * eventNotifyReceived(String sid, long seq, String variable, String value) must be defined
 * 
 */
public interface EventListener {
		/* 
		 * This method is implemented developer. DMC calls this method when receive event from MediaServer.
		 * @param	sid		service id.
		 * @param	seq		sequence number
		 * @param	variable	state variable
		 * @param value
		 */
		abstract void eventNotifyReceived(String sid, long seq, String variable, String value);
}
