/*
 * Read-only view of something findable, with name, URI and keywords.
 */
package jp.ac.tordedor.ec.entity;

import java.net.URI;

public interface Entity {
	String getName();

	URI getURI();

	String[] getKeywords();
}
