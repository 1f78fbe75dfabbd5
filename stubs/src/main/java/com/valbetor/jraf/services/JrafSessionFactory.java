/* Stand-in for the JRAF framework: opens the thread's JRAF session. */
package com.valbetor.jraf.services;

public class JrafSessionFactory {

	private static final JrafSessionFactory INSTANCE = new JrafSessionFactory();

	public static JrafSessionFactory getInstance() {
		return INSTANCE;
	}

	/** The session bound to this thread; a new one is opened and bound when there is none. */
	public JrafSession openSession() {
		JrafSession session = JrafSession.getCurrentRootSession();
		if (session == null) {
			session = new JrafSession();
			JrafSession.bind(session);
		}
		return session;
	}
}
