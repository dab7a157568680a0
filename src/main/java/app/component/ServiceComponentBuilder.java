/*
 * Collects the service for a new service component and builds it over the singleton component;
 * service(...) must be called first.
 */
package app.component;

import android.app.Service;

import dagger.hilt.android.components.ServiceComponent;
import dagger.internal.Preconditions;

/**
 * Builds the component of one service under VpnApplicationComponent.
 */
public final class ServiceComponentBuilder implements dagger.hilt.android.internal.builders.ServiceComponentBuilder {
  public final VpnApplicationComponent singletonComponent;

  public Service service;

  public ServiceComponentBuilder(VpnApplicationComponent singletonComponent) {
    this.singletonComponent = singletonComponent;
  }

  @Override
  public ServiceComponentBuilder service(Service service) {
    // A null service fails here with a NullPointerException.
    this.service = Preconditions.checkNotNull(service);
    return this;
  }

  @Override
  public ServiceComponent build() {
    // Throws IllegalStateException if service(...) was never called.
    Preconditions.checkBuilderRequirement(service, Service.class);
    return new ServiceComponentImpl(singletonComponent);
  }
}
