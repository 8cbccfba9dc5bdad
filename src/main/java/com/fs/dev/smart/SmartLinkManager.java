package com.fs.dev.smart;

import java.util.Hashtable;

/**
 * SmartLinkManager keeps one link per name (and a default one for no name) and never returns null.
 * <p>Stand-in: no code of the project describes the instant message server behind a link, so a link
 * here only keeps its own connected state.</p>
 */
public class SmartLinkManager {
	public static final String DEFAULT_LINK = "default";
	private static final Hashtable<String, SmartLinkInterface> links = new Hashtable<String, SmartLinkInterface>();

	public static SmartLinkInterface getSmartLinkInterface() {
		return getSmartLinkInterface(DEFAULT_LINK);
	}

	public static SmartLinkInterface getSmartLinkInterface(String name) {
		// A null, empty or blank name maps to the default link, so "" and "  " get the same link
		// as no name.
		if (name == null || name.trim().equals("")) name = DEFAULT_LINK;
		// Lookup and put happen under one lock, so two threads asking for a new name at once get
		// the same link.
		synchronized (links) {
			SmartLinkInterface link = links.get(name);
			if (link == null) {
				link = new Link(name);
				links.put(name, link);
			}
			return link;
		}
	}

	/**
	 * Holds only a connected flag; nothing here reaches a server.
	 */
	private static class Link implements SmartLinkInterface {
		private final String name;
		private boolean connected = false;

		Link(String name) {
			this.name = name;
		}

		public String toString() {
			return "link " + name + (connected ? " connected" : " disconnected");
		}

		/**
		 * Connecting twice or disconnecting a link never connected only sets the flag again;
		 * neither call throws here.
		 */
		public synchronized void connect() throws Exception {
			connected = true;
		}

		public synchronized void disconnect() throws Exception {
			connected = false;
		}
	}
}
