/*
 * Serializable envelope for a finished request: requestType holds the request's type code, obj its
 * payload, and arg1 and arg2 caller routing values.
 */
package com.quavivio.app.bus.service;

import java.io.Serializable;

public class Result
  implements Serializable
{
  private static final long serialVersionUID = 1630073513355731311L;
  public int arg1;
  public int arg2;
  public Object obj;
  public int requestType;

  @Override
  public String toString()
  {
    return "Result{requestType=" + this.requestType + ", obj=" + this.obj + ", arg1=" + this.arg1 + ", arg2=" + this.arg2 + "}";
  }
}
