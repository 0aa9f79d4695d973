/*
 * Blocking TCP client that, on construction with a port, connects to that port using an address
 * built from the port alone. execute sends a request and reads back a response framed by a 4-byte
 * little-endian length. I/O failures and bad lengths become SocketClientException with HTTP-style
 * status and internal codes. close, isValid, activate and desactivate let a pool manage the
 * connection's lifetime.
 */
package com.dorrerio.alert.init;

import com.dorrerio.alert.exception.SocketClientException;
import com.dorrerio.common.pool.socket.SocketConfiguration;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ContiniousSocketListener 
{
	private final Logger log = LogManager.getLogger(ContiniousSocketListener.class);
	private Socket client;
	DataInputStream input;
	DataOutputStream output;
	
	/**
	 * Connects immediately; a failure throws SocketClientException with codes 500 and 110 instead
	 * of returning a half-built object.
	 */
	public ContiniousSocketListener(int port) 
	{
		create(port);
	}

	public ContiniousSocketListener() 
	{
	}

	private void create(int port) 
	{
		try 
		{
			SocketAddress socketAddress = new InetSocketAddress(port);
			client = new Socket();
			// The connect timeout comes from SocketConfiguration. TcpNoDelay sends small writes at
			// once instead of holding them back for coalescing.
			client.connect(socketAddress, SocketConfiguration.getTimeoutInMS());
			client.setTcpNoDelay(true);
			client.setKeepAlive(true);
			input = new DataInputStream(client.getInputStream());
			output = new DataOutputStream(client.getOutputStream());
			output.flush();
		} 
		catch (IOException ex) 
		{
			throw new SocketClientException(500, 110, "TSDB connection cannot be established","The new socket connection couldnt be created." + port, ex);
		}
	}

	public byte[] execute(byte[] message) 
	{
		try 
		{
			output.write(message, 0, message.length);
			output.flush();
			
			// response starts with a 4 byte little endian length header
			byte[] headerPartOfResp = new byte[4];
			input.readFully(headerPartOfResp);
			ByteBuffer wrapped = ByteBuffer.wrap(headerPartOfResp);
			wrapped.order(ByteOrder.LITTLE_ENDIAN); 
			// Example: header bytes 0x10 0x00 0x00 0x00 read little-endian give 16, so a 20-byte
			// array is built, the header is copied into bytes 0 to 3 and the body is read into
			// bytes 4 to 19.
			int messageSize = wrapped.getInt();
			log.info("Message Size recieved from TSDB in Response: {}",messageSize);
			// A zero or negative length is treated as a broken connection, with codes 500 and 111.
			if (messageSize <= 0)
				throw new SocketClientException(500, 111, "TSDB Broken Connection", "messageSize is zero. Connection is broken to TSDB.");
			
			byte[] messageRec = null;
			if(messageSize > 0) 
			{
				messageRec = new byte[messageSize + 4];
				System.arraycopy(headerPartOfResp, 0, messageRec, 0, 4);
				// readFully blocks until all messageSize bytes arrive or the stream ends, so a
				// response is not returned partly read.
				input.readFully(messageRec, 4, messageSize);
			}
			return messageRec;
		}
		catch (SocketClientException e)
		{
			// Rethrown unchanged so the length-check error keeps its own codes.
			throw e;
		} 
		catch (SocketTimeoutException ioex)
		{
			throw new SocketClientException(504, 112, "TSDB connection timeout", "Connection timeout received from TSDB: :" + ioex.getMessage() , ioex);
		}
		catch (IOException ioex) 
		{
			throw new SocketClientException(500, 111, "TSDB Broken Connection", "Exception in sending the message to the socket:" + ioex.getMessage() , ioex);
		}
	}

	public void close() 
	{
		if (client != null) 
		{
			try 
			{
				client.close();
			} 
			catch (IOException ioex) 
			{
				log.error("The socket client couldnt be close ", ioex);
			} 
			finally 
			{
				// Cleared even when close fails, so isValid returns false afterwards; the stream
				// fields are left as they are.
				client = null;
			}
		}
	}
	
	public boolean isValid()
	{
		if (client != null) 
		{
			try
			{
				long startTime=System.currentTimeMillis();
				// Tests whether the remote host answers within 1000 ms; this is an InetAddress
				// check on the host, not on the open socket's stream. An IOException counts as not
				// reachable.
				boolean reachable = client.getInetAddress().isReachable(1000);
				log.info("socket.getInetAddress().isReachable : {}, time taken: {}",reachable ,System.currentTimeMillis()-startTime);
				return reachable;
			}
			catch (IOException e)
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * Only logs at debug level; it changes no state.
	 */
	public void activate() 
	{
		log.debug("... Activating socket ...");
	}

	public void desactivate() 
	{
		log.debug("... Desactivating socket ...");
	}
}
