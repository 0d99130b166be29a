/*
 * SIP endpoint that tells callers whether this node holds an entity. initialize builds a JAIN SIP
 * stack on the NIST implementation, a message factory, a UDP listening point and a provider, then
 * registers this object as listener. Each incoming request other than ACK gets 200 OK when
 * EntityCollaborator has an entity under the request URI, otherwise 404. initialize must run
 * before any request arrives, since processRequest uses the provider and factory it sets; the
 * other listener events are ignored.
 */
package jp.ac.tordedor.ec.sip;

import java.util.Properties;
import java.util.TooManyListenersException;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.InvalidArgumentException;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipException;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import jp.ac.tordedor.ec.EntityCollaborator;

public class SipCore implements SipListener {

	/**
	 * Public and mutable so tests can choose the port before starting Main.
	 */
	public static int PORT = 5060;
	private static SipCore instance = new SipCore();

	private SipProvider provider;
	private MessageFactory messageFactory;

	private SipCore() {
	}

	public static SipCore getInstance() {
		return instance;
	}

	public void initialize(String address, int port) throws SipException,
			InvalidArgumentException, TooManyListenersException {
		SipFactory factory = SipFactory.getInstance();
		// Selects the NIST reference implementation classes of JAIN SIP.
		factory.setPathName("gov.nist");
		Properties properties = new Properties();
		// JAIN SIP needs a stack name before the stack is created.
		properties.setProperty("javax.sip.STACK_NAME", "ec");
		SipStack stack = factory.createSipStack(properties);
		messageFactory = factory.createMessageFactory();
		// Only UDP is opened, so requests over TCP get no answer.
		ListeningPoint point = stack.createListeningPoint(address, port, "udp");
		provider = stack.createSipProvider(point);
		provider.addSipListener(this);
	}

	// 200 OK for the URI of an entity this node holds, 404 for any other
	public void processRequest(RequestEvent evt) {
		Request request = evt.getRequest();
		// SIP never answers an ACK, so it is dropped.
		if (Request.ACK.equals(request.getMethod()))
			return;
		String uri = request.getRequestURI().toString();
		int status = EntityCollaborator.getInstance().getEntity(uri) != null
				? Response.OK : Response.NOT_FOUND;
		try {
			// Sent statelessly through the provider; a send failure is only printed and the
			// request gets no answer.
			provider.sendResponse(messageFactory.createResponse(status, request));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty: responses, timeouts, I/O errors and terminations need no action here.
	 */
	public void processResponse(ResponseEvent evt) {
	}

	public void processTimeout(TimeoutEvent evt) {
	}

	public void processIOException(IOExceptionEvent evt) {
	}

	public void processTransactionTerminated(TransactionTerminatedEvent evt) {
	}

	public void processDialogTerminated(DialogTerminatedEvent evt) {
	}
}
