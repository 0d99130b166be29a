/*
 * Stand-in for the Overlay Weaver DHT library, which no registry serves:
 * the routing style and algorithm are kept, not acted on.
 */
package ow.dht;

public class DHTConfiguration {

	private int selfPort;
	private String routingStyle;
	private String routingAlgorithm;

	int getSelfPort() {
		return selfPort;
	}

	public void setSelfPort(int selfPort) {
		this.selfPort = selfPort;
	}

	public void setRoutingStyle(String routingStyle) {
		this.routingStyle = routingStyle;
	}

	public void setRoutingAlgorithm(String routingAlgorithm) {
		this.routingAlgorithm = routingAlgorithm;
	}
}
