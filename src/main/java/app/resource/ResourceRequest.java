/*
 * Abstract Resource that also reports readiness; marked deprecated.
 */
package app.resource;

@Deprecated
public abstract class ResourceRequest<ResourceT> implements Resource<ResourceT> {

    public abstract boolean isReady();
}
