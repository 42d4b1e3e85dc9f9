/*
 * Wires up a presenter-backed facade from providers that the parent component supplies. The
 * constructor wraps the context and name as instance providers and builds a data source, a
 * repository, a use case and a presenter, each from the providers built before it. The repository,
 * use case and presenter go through CachedProviders.cache. getFacade asks the presenter provider
 * for its object and casts it to Facade.
 */
package unnamed;

import android.content.Context;

public final class ComponentFacadeFactory implements FacadeProvider {
    public final ComponentFacadeFactory instance = this;
    public final ParentComponent parent;
    public final ObjectProvider context;
    public final ObjectProvider name;
    public final ObjectProvider useCase;
    public final ObjectProvider presenter;
    public final ObjectProvider dataSource;
    public final ObjectProvider repository;

    /**
     * Assignment order matters: dataSource and repository must be set before useCase is built from
     * them, and useCase before presenter, or the factories would receive null providers.
     */
    public ComponentFacadeFactory(ParentComponent parent, Context context, String name, FacadeFactoryAccess view) {

        this.parent = parent;
        this.context = Instances.of(context);
        this.name = Instances.of(name);
        ObjectProvider storage = ParentComponent.storageProvider(parent);
        ObjectProvider settings = ParentComponent.settingsProvider(parent);
        this.dataSource = new DataSourceFactory(this.context, storage, settings);
        ObjectProvider repositoryStorage = ParentComponent.storageProvider(parent);
        this.repository = CachedProviders.cache(new RepositoryFactory(repositoryStorage));
        ObjectProvider executor = ParentComponent.executorProvider(parent);
        ObjectProvider scheduler = ParentComponent.schedulerProvider(parent);
        SingletonProvider defaults = SingletonProvider.getInstance();
        ObjectProvider logger = ParentComponent.loggerProvider(parent);
        ObjectProvider repositoryProvider = this.repository;
        this.useCase = CachedProviders.cache(new UseCaseFactory(this.context, executor, scheduler, dataSource, repositoryProvider, defaults, logger));
        ObjectProvider presenterScheduler = ParentComponent.schedulerProvider(parent);
        ObjectProvider presenterLogger = ParentComponent.loggerProvider(parent);
        ObjectProvider config = ParentComponent.configProvider(parent);
        this.presenter = CachedProviders.cache(new PresenterFactory(presenterScheduler, this.context, this.name, useCase, repositoryProvider, presenterLogger, config));
    }

    @Override
    public final Facade getFacade() {
        return (Facade) presenter.provide();
    }
}
