/* Stand-in for the JRAF framework: data access through the JRAF session — MyBatis named statements,
 * Hibernate HQL, and the results as <Data><Record>...</Record></Data> elements.
 */
package com.valbetor.jraf.db;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.hibernate.Query;
import org.hibernate.Session;
import org.jdom.Element;

public class CommonDao {

	private JrafSession session;
	private int recordCount;
	private int pageSize;
	private int pageNo;

	public CommonDao(JrafSession session) {
		this.session = session;
	}

	public SqlSession getSqlSession() {
		return session.getSqlsession();
	}

	public Session getSession() {
		return session.getHibernateSession();
	}

	/** 确保会话连接已开启事务 */
	public void beginTransaction() throws BimisException {
		try {
			session.getConnection();
		} catch (RuntimeException e) {
			throw fail("开启事务失败", e);
		}
	}

	public void commitTransaction() throws BimisException {
		try {
			session.commit();
		} catch (Exception e) {
			throw fail("提交事务失败", e);
		}
	}

	public void rollBack() {
		session.rollbackIfExist();
	}

	public int insertByNamedSql(String id, Object param) throws BimisException {
		try {
			return getSqlSession().insert(id, param);
		} catch (RuntimeException e) {
			throw fail(id, e);
		}
	}

	public int updateByNamedSql(String id, Object param) throws BimisException {
		try {
			return getSqlSession().update(id, param);
		} catch (RuntimeException e) {
			throw fail(id, e);
		}
	}

	/** 查询结果转为<Data>元素 */
	public Element queryByNamedSql(String id, Object param) throws BimisException {
		return XmlUtil.createDataObjectElement(queryByNamedSqlForList(id, param));
	}

	public List queryByNamedSqlForList(String id, Object param) throws BimisException {
		try {
			return getSqlSession().selectList(id, param);
		} catch (RuntimeException e) {
			throw fail(id, e);
		}
	}

	/** 分页查询, 之后可取记录数、页大小和页码 */
	public List queryByNamedSqlForListWithPage(String id, Element pageInfo, Object param) throws BimisException {
		List all = queryByNamedSqlForList(id, param);
		readPage(pageInfo);
		recordCount = all.size();
		int from = Math.min((pageNo - 1) * pageSize, recordCount);
		return new ArrayList(all.subList(from, Math.min(from + pageSize, recordCount)));
	}

	public List queryByHqlForList(String hql, Object[] names, Object[] values, boolean cacheable) throws BimisException {
		try {
			Query q = getSession().createQuery(hql);
			bind(q, names, values);
			q.setCacheable(cacheable);
			return q.list();
		} catch (RuntimeException e) {
			throw fail(hql, e);
		}
	}

	/** 分页查询, 结果和分页信息以<Data>元素返回 */
	public Element queryByHqlWithPage(String hql, Object[] names, Object[] values, Element pageInfo) throws BimisException {
		readPage(pageInfo);
		try {
			Query q = getSession().createQuery(hql);
			bind(q, names, values);
			q.setFirstResult((pageNo - 1) * pageSize).setMaxResults(pageSize);
			List records = q.list();
			String lower = hql.trim().toLowerCase();
			if (lower.startsWith("from ")) {
				int order = lower.lastIndexOf(" order by ");
				String body = order < 0 ? hql.trim() : hql.trim().substring(0, order);
				Query count = getSession().createQuery("select count(*) " + body);
				bind(count, names, values);
				recordCount = ((Number) count.uniqueResult()).intValue();
			} else {
				Query all = getSession().createQuery(hql);
				bind(all, names, values);
				recordCount = all.list().size();
			}
			return XmlUtil.createDataObjectElementWithPage(records, recordCount, pageSize, pageNo);
		} catch (RuntimeException e) {
			throw fail(hql, e);
		}
	}

	public Element queryByHqlWithPage(String hql, Map params, Element pageInfo) throws BimisException {
		Object[] names = new Object[params == null ? 0 : params.size()];
		Object[] values = new Object[names.length];
		if (params != null) {
			int i = 0;
			for (Iterator it = params.entrySet().iterator(); it.hasNext(); i++) {
				Map.Entry e = (Map.Entry) it.next();
				names[i] = e.getKey();
				values[i] = e.getValue();
			}
		}
		return queryByHqlWithPage(hql, names, values, pageInfo);
	}

	public Element createDataObjectElement(List list) {
		return XmlUtil.createDataObjectElement(list);
	}

	public Element createDataObjectElement(Map map) {
		return XmlUtil.createDataObjectElement(map);
	}

	public int getRecordCount() {
		return recordCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	private void readPage(Element pageInfo) {
		pageNo = 1;
		pageSize = 10;
		if (pageInfo != null) {
			try {
				pageNo = Math.max(1, Integer.parseInt(pageInfo.getChildTextTrim("PageNo")));
			} catch (NumberFormatException e) {
				// 默认第1页
			}
			try {
				pageSize = Math.max(1, Integer.parseInt(pageInfo.getChildTextTrim("PageSize")));
			} catch (NumberFormatException e) {
				// 默认每页10条
			}
		}
	}

	private static void bind(Query q, Object[] names, Object[] values) {
		for (int i = 0; names != null && i < names.length; i++) {
			if (values[i] instanceof Collection) {
				q.setParameterList(String.valueOf(names[i]), (Collection) values[i]);
			} else {
				q.setParameter(String.valueOf(names[i]), values[i]);
			}
		}
	}

	private static BimisException fail(String what, Exception e) {
		return new BimisException("-1", "数据库操作失败: " + what + ": " + e.getMessage(), e);
	}
}
