/*
 * Stand-in for the Overlay Weaver DHT library, which no registry serves:
 * thrown when the node that a request goes to does not answer.
 */
package ow.routing;

public class RoutingException extends Exception {
	public RoutingException(Throwable cause) {
		super(cause);
	}
}
