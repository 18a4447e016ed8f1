/*
 * Stand-in for QVT Operational's ExecutionContextImpl (see TransformationExecutor): the context of
 * one run; the callers set nothing on it.
 */
package org.eclipse.m2m.qvt.oml;

public class ExecutionContextImpl {
}
