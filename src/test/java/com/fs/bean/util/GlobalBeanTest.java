/*
 * Checks the request context bean GlobalBean. It maps action names to numeric codes and derives
 * its mode checks from those codes. TheTransportor turns one action into its follow-up and clears
 * the agent on writing actions. A clone is an independent copy that wrap copies back, and the
 * paging and isolation values fall back to defaults. Each test builds its own beans through
 * action. Only the paging test touches the shared GlobalVariable store, and it removes
 * DEFAULT_CHAPTER in a finally block so later tests see the built-in default.
 */
package com.fs.bean.util;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fs.bean.AuthorityBean;
import com.fs.bean.ctrl.BeanTransport;
import com.fs.bean.ctrl.TheTransportor;

/**
 * The request context: action codes, copies, paging defaults.
 */
public class GlobalBeanTest {

	/**
	 * Builds a bean with only fsAction set; null, blank or unknown names are passed through as
	 * they are so the tests can probe the unknown and buffer modes.
	 */
	private static GlobalBean action(String name) {
		GlobalBean g = new GlobalBean();
		g.setFsAction(name);
		return g;
	}

	@Test
	public void actionCodesAndModes() {
		// names and codes are parallel arrays: the name at index i must parse to the code at index
		// i (for example "edit" at index 10 expects 2561), so both must keep the same length and
		// order.
		String[] names = { "insert", "add", "update", "delete", "retrieve", "view", "verify", "collect", "query", "show", "edit",
				"erase", "enter", "search", "cancel", "new", "save", "abort", "reset", "select", "import" };
		int[] codes = { 2550, 2551, 2552, 2553, 2554, 2555, 2556, 2557, 2558, 2559, 2561, 2562, 2563, 2564, 2566, 2568, 2569,
				2571, 2574, 2575, 2576 };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], codes[i], GlobalBean.parseAction(names[i]));
			// The instance form reads the bean's own action and ignores case and surrounding
			// spaces, so " INSERT" still yields 2550.
			assertEquals(codes[i], action(" " + names[i].toUpperCase()).parseAction());
		}
		// An unrecognised word, a blank, null and a bean with no action all give -1.
		assertEquals(-1, GlobalBean.parseAction("approve"));
		assertEquals(-1, GlobalBean.parseAction(" "));
		assertEquals(-1, GlobalBean.parseAction(null));
		assertEquals(-1, new GlobalBean().parseAction());

		for (String n : names) {
			int c = GlobalBean.parseAction(n);
			// refreshMode is true only for the writing actions in this pattern, so view, verify,
			// show and the rest must report false.
			assertEquals(n, n.matches("insert|add|save|import|update|edit|delete|erase"), GlobalBean.refreshMode(c));
			assertEquals(n, n.matches("retrieve|query|search|select|collect"), action(n).retrieveMode());
			// Every known action, whether it reads or writes, is neither unknown nor buffer mode.
			assertFalse(action(n).unknownMode());
			assertFalse(action(n).bufferMode());
		}
		assertFalse(GlobalBean.refreshMode(-1));
		// Unknown mode means no usable action at all (unset or only spaces), while an unrecognised
		// word such as "approve" is not unknown; the buffer action matches regardless of case.
		assertTrue(new GlobalBean().unknownMode());
		assertTrue(action("  ").unknownMode());
		assertFalse(action("approve").unknownMode());
		assertTrue(action("Buffer").bufferMode());
	}

	@Test
	public void transportorTurnsActionsAndSkipsUnknown() throws Exception {
		// Each pair is the action before handle and the action expected after it: retrieve becomes
		// update, enter becomes insert, new becomes enter, while cancel, insert and collect stay
		// as they are.
		String[][] turns = { { "retrieve", "update" }, { "update", "retrieve" }, { "delete", "query" }, { "query", "delete" },
				{ "view", "edit" }, { "edit", "view" }, { "show", "erase" }, { "erase", "show" }, { "enter", "insert" },
				{ "new", "enter" }, { "cancel", "cancel" }, { "abort", "cancel" }, { "insert", "insert" }, { "collect", "collect" } };
		for (String[] t : turns) {
			AuthorityBean bean = new AuthorityBean();
			bean.setAgent("a1");
			GlobalBean g = action(t[0]);
			TheTransportor.handle(g, bean);
			assertEquals(t[0], t[1], g.getFsAction());
			// The agent is emptied only for update, delete, edit, erase and insert, and stays "a1"
			// for every other action.
			assertEquals(t[0], t[0].matches("update|delete|edit|erase|insert") ? "" : "a1", bean.getAgent());
		}
		// With no action or the buffer action, transport hands back the very passenger it was
		// given rather than a new one.
		for (String a : new String[] { null, "buffer" }) {
			BeanTransport passenger = new BeanTransport(action(a), new AuthorityBean());
			assertSame(passenger, TheTransportor.transport(passenger));
		}
	}

	@Test
	public void cloneWrapAndVariables() {
		GlobalBean g = action("insert");
		g.setFsVar("fsUser", "tso");
		g.setFsVar("fsBranch", "B1");
		g.setFsProg("p1");
		// The clone is changed below and must leave g untouched: g keeps user "tso" and gets no
		// message.
		GlobalBean c = (GlobalBean) g.clone();
		c.setFsVar("fsUser", "other");
		c.setFsMessage("done");
		assertEquals("tso", g.getFsUser());
		assertEquals("B1", c.getFsBranch());
		assertEquals("p1", c.getFsProg());
		assertEquals("insert", c.getFsAction());
		assertNull(g.getFsMessage());

		// wrap copies c's values into g, so g takes c's user "other" and its message "done".
		g.wrap(c);
		assertEquals("other", g.getFsUser());
		assertEquals("done", g.getFsMessage());
		// Clearing g's variable after the wrap leaves c's value in place, so the two beans do not
		// share their variable storage.
		g.setFsVar("fsUser", null);
		assertNull(g.getFsUser());
		assertEquals("other", c.getFsUser());
	}

	@Test
	public void pagingAndIsolationDefaults() {
		GlobalBean g = new GlobalBean();
		// Defaults with nothing set: 10 rows a chapter, page 1, no limit (0) and isolation -1.
		assertEquals(10, g.parseFsChapter());
		assertEquals(1, g.parseFsPage());
		assertEquals(0, g.parseFsLimit());
		assertEquals(-1, g.parseFsIsolation());
		// Zero, a negative number and text are all refused and fall back to the default of 10.
		for (String bad : new String[] { "0", "-3", "x" }) {
			g.setFsVar("fsChapter", bad);
			assertEquals(bad, 10, g.parseFsChapter());
		}
		// fsChapter still holds the refused "x" from the loop, so the fallback now comes from
		// DEFAULT_CHAPTER and gives 15.
		GlobalVariable.setVariable("DEFAULT_CHAPTER", "15");
		try {
			assertEquals(15, g.parseFsChapter());
		} finally {
			GlobalVariable.removeVariable("DEFAULT_CHAPTER");
		}
		g.setFsVar("fsChapter", "25");
		g.setFsVar("fsPage", "3");
		// Isolation that is not a number reads as -1, the same as when it is unset.
		g.setFsIsolation("x");
		assertEquals(25, g.parseFsChapter());
		assertEquals(3, g.parseFsPage());
		assertEquals(-1, g.parseFsIsolation());
		g.setFsIsolation("2");
		assertEquals(2, g.parseFsIsolation());
		// Setting isolation to 2 turns on neither ignore nor transaction isolation.
		assertFalse(g.isIgnore());
		assertFalse(g.isIsolateTransactions());
	}
}
