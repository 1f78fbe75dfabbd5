/* Stand-in for the JRAF framework: opens the thread's JRAF session. */
package com.valbetor.jraf.services;

public class JrafSessionFactory {

	private static final JrafSessionFactory INSTANCE = new JrafSessionFactory();

	public static JrafSessionFactory getInstance() {
		return INSTANCE;
	}

	/** 取当前线程的会话, 没有则新建并绑定 */
	public JrafSession openSession() {
		JrafSession session = JrafSession.getCurrentRootSession();
		if (session == null) {
			session = new JrafSession();
			JrafSession.bind(session);
		}
		return session;
	}
}
