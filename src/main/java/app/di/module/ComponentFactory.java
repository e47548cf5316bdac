/*
 * Wires a ContextModule-based graph that supplies DataFileFactory instances, with one
 * ContextProvider shared by the file sync, ZipSignatureVerifier and ProductCoreModel providers.
 */
package app.di.module;

import app.datafile.DataFileFactory;
import app.datafile.FileSyncClientProvider;

/**
 * Implementation of {@link ProductInstanceComponent}.
 */
public final class ComponentFactory implements ProductInstanceComponent {
    public ContextProvider contextProvider;
    public FileSyncClientProvider fileSyncClientProvider;
    public ContextDataFactory contextDataFactory;
    public ProductCoreModelFactory productCoreModelFactory;

    public ContextModule module;

    /**
     * The builder's module must be set first; a null module is not rejected here but surfaces
     * later, when ContextDataFactory or ProductCoreModelFactory runs get().
     */
    public ComponentFactory(ComponentBuilder builder) {
        this.module = builder.module;
        ContextProvider contextProvider = new ContextProvider(builder.module);
        this.contextProvider = contextProvider;
        this.fileSyncClientProvider = new FileSyncClientProvider(contextProvider);
        this.contextDataFactory = new ContextDataFactory(builder.module, this.contextProvider);
        this.productCoreModelFactory = new ProductCoreModelFactory(builder.module, this.contextProvider);
    }

    @Override
    public final DataFileFactory createComponentObject() {
        // Resolves the context through ContextProvider.provideApplicationContext(module) rather
        // than the contextProvider field, returning a new DataFileFactory per call.
        return new DataFileFactory(ContextProvider.provideApplicationContext(module));
    }

    /**
     * Holds the only input, module; the ComponentFactory constructor copies it, so later changes
     * to the builder have no effect on a built component.
     */
    public static final class ComponentBuilder {
        public ContextModule module;
        public ComponentBuilder() {}
    }
}
