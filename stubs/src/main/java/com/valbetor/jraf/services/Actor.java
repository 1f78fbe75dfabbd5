/* Stand-in for the JRAF framework: the base of every actor. The actor servlet gives an actor the call's
 * package (req) and a CommonDao on the thread's JRAF session; an actor made with new gets an empty
 * package and a CommonDao on the thread's session (opened when there is none).
 */
package com.valbetor.jraf.services;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PkgUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

public class Actor {

	protected PkgUtil req;

	protected CommonDao commonDao;

	public Actor() {
		req = new PkgUtil();
		commonDao = new CommonDao(JrafSessionFactory.getInstance().openSession());
	}

	/** 创建Actor并调用其无参public方法, 返回方法结果 */
	public static Object callActor(String actorClass, String methodName, PkgUtil req, CommonDao commonDao)
			throws Exception {
		Class<?> clazz = Class.forName(actorClass);
		if (!Actor.class.isAssignableFrom(clazz)) {
			throw new IllegalArgumentException(actorClass + "不是Actor");
		}
		Method method = clazz.getMethod(methodName);
		if (!Actor.class.isAssignableFrom(method.getDeclaringClass()) || method.getDeclaringClass() == Actor.class) {
			throw new NoSuchMethodException(actorClass + "." + methodName);
		}
		Actor actor = (Actor) clazz.newInstance();
		actor.req = req;
		actor.commonDao = commonDao;
		try {
			return method.invoke(actor);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw (Error) cause;
		}
	}

	/** 设置响应头的ErrorNo("0"为成功) */
	public void setErrorNo(String errorNo) {
		head("ErrorNo").setText(errorNo);
	}

	/** 设置响应头的HintMsg */
	public void setHintMsg(String hintMsg) {
		head("HintMsg").setText(hintMsg);
	}

	private Element head(String name) {
		Element head = req.getHead();
		Element e = head.getChild(name);
		if (e == null) {
			e = new Element(name);
			head.addContent(e);
		}
		return e;
	}

	/** 记录异常并标记失败(ErrorNo为1, HintMsg为异常信息) */
	public void catchException(Exception e) {
		getLog().logError(e);
		setErrorNo("1");
		setHintMsg(e.getMessage() == null ? e.getClass().getName() : e.getMessage());
	}

	public Log getLog() {
		return new Log(getClass());
	}

	/** 按请求参数actorName调用对应的servlet方法 */
	public void invokeServletMethod(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Method method = getClass().getMethod(request.getParameter("actorName"), HttpServletRequest.class,
				HttpServletResponse.class);
		try {
			method.invoke(this, request, response);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw (Error) cause;
		}
	}
}
