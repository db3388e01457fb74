/*
 * Holds a database hint, a table name plus hint text with both lowercased, as the current thread's
 * active context. Nested contexts form a stack through the parent link. set makes this context
 * current and close restores the enclosing one, so contexts must be closed in reverse order of
 * setting, for example with try-with-resources around createAndSet.
 */
package kd.bos.util.dbhint;

import kd.bos.util.ThreadLocals;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public final class DBHintContext implements AutoCloseable {

	/**
	 * Created through ThreadLocals, so a context still set when the thread is released gets
	 * removed and closed.
	 */
	private static final ThreadLocal<DBHintContext> th = ThreadLocals.create();

	private final String hintTable;
	private final String hintContent;
	
	private transient boolean isEffective;
	private transient DBHintContext parent;

	public static DBHintContext create(String hintTable, String hintContent) {
		return new DBHintContext(hintTable,hintContent);
	}
	
	public static DBHintContext createAndSet(String hintTable, String hintContent) {
		DBHintContext ctx = new DBHintContext(hintTable,hintContent);
		ctx.set();
		return ctx;
	}
	
	@SdkInternal
	public static DBHintContext get() {
		return th.get();
	}
	
	@SdkInternal
	public boolean isEffective() {
		return isEffective;
	}

	@SdkInternal
	public void setEffective(boolean effective) {
		isEffective = effective;
	}
	
	public String getHintTable() {
		return hintTable;
	}

	public String getHintContent() {
		return hintContent;
	}

	private DBHintContext(String hintTable, String hintContent) {
		// A null table or hint throws NullPointerException here.
		this.hintTable = hintTable.toLowerCase();
		this.hintContent = hintContent.toLowerCase();
	}
	
	public void set(){
		// keep the enclosing context so close() can restore it
		this.parent = th.get();
		th.set(this);
	}

	@Override
	public void close() {
		if (this.parent != null) {
			th.set(this.parent);
		}else {
			th.remove();
		}
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(this.hintTable);
		buffer.append(":");
		buffer.append("/*+ ");
		buffer.append(this.hintContent);
		buffer.append("*/ ");
		
		String s = buffer.toString();
		// Output is capped at 512 characters plus "...", so a long hint yields at most 515
		// characters.
		if (s.length() > 512) {
			s = s.substring(0, 512) + "...";
		}
		return s;
	}

}
