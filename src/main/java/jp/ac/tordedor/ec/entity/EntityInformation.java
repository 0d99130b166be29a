/*
 * Carries an entity's name, URI text and keywords, and writes them as one <entity> XML element
 * that EntityInformationParser reads back into an equal object.
 */
package jp.ac.tordedor.ec.entity;

public class EntityInformation {

	private String name;
	private String uri;
	private String[] keywords;

	/**
	 * The URI is stored as its toString form, the same text used as a key by the container.
	 */
	public EntityInformation(Entity entity) {
		this(entity.getName(), entity.getURI().toString(), entity.getKeywords());
	}

	public EntityInformation(String name, String uri, String[] keywords) {
		this.name = name;
		this.uri = uri;
		this.keywords = keywords;
	}

	public String getName() {
		return name;
	}

	public String getUri() {
		return uri;
	}

	public String[] getKeywords() {
		return keywords;
	}

	/**
	 * Name, uri and every keyword must be non-null, since escape reads each one's characters.
	 */
	public String toXML() {
		StringBuilder xml = new StringBuilder();
		xml.append("<entity name=\"").append(escape(name)).append("\" uri=\"")
				.append(escape(uri)).append("\">");
		for (String keyword : keywords) {
			xml.append("<keyword>").append(escape(keyword)).append("</keyword>");
		}
		return xml.append("</entity>").toString();
	}

	// Markup and white space characters become character references, so the
	// parser gives back the same text
	private static String escape(String text) {
		StringBuilder ret = new StringBuilder();
		for (char c : text.toCharArray()) {
			// Control characters below space are included so tabs and newlines survive attribute
			// parsing; for example "R&D" becomes "R&#38;D" and a tab becomes "&#9;".
			if (c == '&' || c == '<' || c == '>' || c == '"' || c < ' ')
				ret.append("&#").append((int) c).append(';');
			else
				ret.append(c);
		}
		return ret.toString();
	}
}
