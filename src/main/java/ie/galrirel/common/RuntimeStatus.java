/*
 * Builds a one-line summary of processor count and JVM memory in megabytes. Processor count and
 * maximum memory are read once when the class loads. Total and free memory are re-read on each
 * getStatus call and written back into the shared static fields.
 */
package ie.galrirel.common;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/*
 Collection of static methods
 */
public class RuntimeStatus
{
	private static int processors;
	private static double free;
	private static double total;
	private static double max;
	
	static{
		processors = Runtime.getRuntime().availableProcessors();
		free = Runtime.getRuntime().freeMemory()/Math.pow(1024,2);  //divide by 1024^2 to go from bytes to meg.
		total = Runtime.getRuntime().totalMemory()/Math.pow(1024,2);
		max = Runtime.getRuntime().maxMemory()/Math.pow(1024,2);
	}

	private RuntimeStatus(){};
	
	public static String getStatus(){
		// Rounds to whole megabytes with thousands grouping; for example, 1536.7 prints as 1,537.
		NumberFormat formatter = new DecimalFormat("#,###");
		free = Runtime.getRuntime().freeMemory()/Math.pow(1024,2);
		total = Runtime.getRuntime().totalMemory()/Math.pow(1024,2);
		
		StringBuffer str = new StringBuffer();
		str.append("Runtime information: ");
		str.append("  Processors: ");str.append(processors);
		str.append(" Total Java memory: ");str.append(formatter.format(total));str.append("MB");
		str.append(" Free Java memory:  ");str.append(formatter.format(free  ));str.append("MB");
		str.append(" Max Java memory:   ");str.append(formatter.format(max));str.append("MB");
		return str.toString();
	}
	
}
