/*
 * Records which threads are currently inside a tracked section, keyed by thread with the start
 * time in milliseconds, in one static concurrent map shared by all callers. begin() and end() must
 * be paired on the same thread; the count and listing methods read the live map.
 */
package kd.bos.thread;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RunningThreadManage {

	private static Map<Thread,Long> runningThreads = new ConcurrentHashMap<>(2);


	public static void begin(){
		// A repeated begin() on the same thread overwrites its start time, so nesting is not
		// counted.
		runningThreads.put(Thread.currentThread(),System.currentTimeMillis());
	}

	public static void end(){
		runningThreads.remove(Thread.currentThread());
	}

	public static int runningCount(){
		return runningThreads.size();
	}

	public static int longRunningCount(int seconds){
		int count = 0;
		// Threshold in epoch milliseconds; for seconds = 30 an entry is counted if it started more
		// than 30000 ms ago.
		long before = System.currentTimeMillis() - (seconds*1000);
		Iterator<Map.Entry<Thread,Long>> iterator =runningThreads.entrySet().iterator();
		while (iterator.hasNext()){
			Map.Entry<Thread,Long> entry = iterator.next();
			if (entry.getKey().getState() == Thread.State.TERMINATED) {
				// A terminated thread is dropped here, but its entry is still checked against the
				// threshold in this same pass.
				iterator.remove();
			}
			if (entry.getValue() < before) {
				count++;
			}
		}
		return count;
	}

	public static String getRunningThread(){
		StringBuilder sb = new StringBuilder();
		// Produces text such as "  [worker-1,worker-2,  ]", keeping the trailing comma after the
		// last name.
		sb.append("  [");
		//遍历线程名
		runningThreads.forEach((t,v) -> {
			sb.append(t.getName()).append(",");
		});
		sb.append("  ]");
		return sb.toString();
	}

	public static Set<Long> getRunningThreadIds(){
		Set<Long> ids = new HashSet<>(8);
		runningThreads.forEach((t,v) -> ids.add(t.getId()));
		return ids;
	}

}
