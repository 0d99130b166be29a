/*
 * Reports a lookup outcome, SUCCESS or FAIL, and the answering peer's address on success. Status
 * stays 0 until it is set, and the address stays null when it is not given.
 */
package jp.ac.tordedor.ec.dht;

import java.net.InetAddress;
import java.util.EventObject;

public class LookupEvent extends EventObject {

	private int status;
	public final static int SUCCESS = 1;
	public final static int FAIL = 2;
	private InetAddress addr;

	public LookupEvent(Object source) {
		super(source);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPeerAddress(InetAddress addr) {
		this.addr = addr;
	}

	public InetAddress getPeerAddress() {
		return this.addr;
	}
}
