/*
 * Bare record of one task: its id, two flags, a status code and a JSON payload.
 */
package com.galtevex.weyiandroid.libs;

import org.json.JSONObject;

public class TaskData 
{
	public int			taskId;
	public boolean		isPriority;
	public boolean		isDirect;
	public int 			status;
	public JSONObject 	payload;
}
