/*
 * Accepts TCP clients on port 4444 in an endless loop and passes each socket to a new Worker,
 * which serves it on its own thread.
 */
package com.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

public class ConnectionHandler {
	private ServerSocket serverSocket;
	private List<Worker> workerList = new LinkedList<Worker>();
	
	ConnectionHandler()
	{
		
	}
	public void Start()
	{
		try {
			serverSocket = new ServerSocket(4444);

			while(true)
			{
				try {
					Socket socket = serverSocket.accept();
					// Drops workers whose threads have ended, so the list only grows with live
					// connections.
					workerList.removeIf(w -> !w.IsAlive());
					Worker worker = new Worker(socket);
					workerList.add(worker);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}

}
