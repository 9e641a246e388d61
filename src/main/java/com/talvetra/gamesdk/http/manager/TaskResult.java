/*
 * Carries a task's result or its exception; both start null.
 */
package com.talvetra.gamesdk.http.manager;

class TaskResult<Result> {
  Result result;
  Exception exception;
  
  public TaskResult(){
    result = null;
    exception = null;
  }
}
