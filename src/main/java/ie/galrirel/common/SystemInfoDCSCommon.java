/*
 * Holds one process-wide operator number, which is null until setOperator is called.
 */
package ie.galrirel.common;

public class SystemInfoDCSCommon
{
	private static Integer operator = null;

	public final static Integer getOperator(){
		return operator;
	}
	
	public final static void setOperator(Integer op){
		operator = op;
	}

	
}
