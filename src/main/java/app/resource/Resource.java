/*
 * Reports whether a resource of result type R finished or failed.
 */
package app.resource;

public interface Resource<R> {

    boolean isDone();

    boolean isFailed();

}
