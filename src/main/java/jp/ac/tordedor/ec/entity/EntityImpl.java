/*
 * Entity built from an EntityInformation, converting its URI text once at construction.
 */
package jp.ac.tordedor.ec.entity;

import java.net.URI;

public class EntityImpl implements Entity {

	private String name;
	private URI uri;
	private String[] keywords;

	public EntityImpl(EntityInformation info) {
		this.name = info.getName();
		// URI.create throws IllegalArgumentException on text that is not a valid URI, so a bad uri
		// fails construction.
		this.uri = URI.create(info.getUri());
		this.keywords = info.getKeywords();
	}

	public String getName() {
		return name;
	}

	public URI getURI() {
		return uri;
	}

	public String[] getKeywords() {
		return keywords;
	}
}
