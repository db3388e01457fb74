/*
 * Creates ThreadLocals that record themselves in a per-thread registry when they are first
 * initialized. release can then remove every recorded value on that thread and close each one that
 * is AutoCloseable. A listener registered with ThreadLifeCycleManager calls release and then
 * ThreadLocalUtils.clearCurrentThreadLocals when a managed thread ends.
 */
package kd.bos.util;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.thread.ThreadLifeCycleListener;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.thread.ThreadLocalUtils;
import kd.sdk.annotation.SdkPublic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SdkPublic
public class ThreadLocals {
	
	private static Logger LOG = LoggerFactory.getLogger(ThreadLocals.class);

	static {
		ThreadLifeCycleManager.addListener(new ThreadLifeCycleListener() {
			@Override
			public void start() {
			}

			@Override
			public void end() {
				release();
				ThreadLocalUtils.clearCurrentThreadLocals();
			}
		}, Integer.MAX_VALUE - 1);
	}

	/**
	 * Per-thread set of the ThreadLocals created here that have been initialized on the current
	 * thread.
	 */
	private static ThreadLocal<Set<ThreadLocal<?>>> th = new ThreadLocal<Set<ThreadLocal<?>>>() {
		@Override
		protected Set<ThreadLocal<?>> initialValue() {
			return new HashSet<ThreadLocal<?>>();
		}
	};
	
	public static void start() {
		//empty
	}

	public static <T> ThreadLocal<T> create(){
		return create((T)null);
	}
	
	public static <T> ThreadLocal<T> create(T initValue) {
		return new ThreadLocal<T>() {
			@Override
			protected T initialValue() {
				// Registration happens only in initialValue, that is, on a thread's first get
				// without a prior set; a ThreadLocal that is only set and never read first is not
				// tracked.
				th.get().add(this);
				return initValue;
			}
		};
	}

	public static <T> ThreadLocal<T> create(Supplier<T> supplier) {
		return new ThreadLocal<T>() {
			@Override
			protected T initialValue() {
				th.get().add(this);
				return supplier == null ? null : supplier.get();
			}
		};
	}
	
	@SuppressWarnings("unchecked")
	public static void release() {
		Set<ThreadLocal<?>> set = th.get();
		// Works on a snapshot because closing a value may initialize other tracked ThreadLocals,
		// which would add to set while it is being iterated.
		Set<ThreadLocal<?>> curSet = new HashSet<ThreadLocal<?>>(set);
		doRelease(curSet);
		// releasing may have registered further thread locals; release those as well
		if (set.size() > curSet.size()) {
			set.removeAll(curSet);
			doRelease(new HashSet<ThreadLocal<?>>(set));
		}
		set.clear();
	}

	@SuppressWarnings("rawtypes")
	private static void doRelease(Set<ThreadLocal<?>> set) {
		for (ThreadLocal t : set) {
			Object o = t.get();
			// The value is removed before it is closed so the slot is empty even if close throws;
			// such failures are only logged.
			t.remove();
			if(o != null && o instanceof AutoCloseable) {
				try {
					((AutoCloseable)o).close();
				}catch (Exception e) {
					LOG.error(e.getMessage());
				}
			}
		}
	}

}
