/*
 * Kinds of request a ContactInfo entry can carry in its requestType field.
 */
package com.galtevex.weyiandroid.libs;

//----------------------------------------------------------------
public enum RequestType {

	InterviewCandidate,
	InterviewCall,
	InterpreterNeeded,
	DPTRequest
}
//----------------------------------------------------------------
