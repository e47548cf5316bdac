/*
 * Builds one object graph from an AppComponentBuilder and hands its providers to
 * QuavaFenRestClient injection. The constructor wires two chains. The AppContextHolder feeds one
 * ApplicationContextProvider, which the license, MaltClient, WelraRen and ProductCoreModel
 * factories share. The EmptyModule feeds HurlStackFactory, then NetworkFactory, then
 * RequestQueueFactory, and WelraRenFactory draws on that last one. inject passes six of these
 * providers on, while createRequestQueue rebuilds the network chain inline rather than through the
 * factories.
 */
package app.di.module;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.lanretro.nlt.internal.quavafen.QuavaFenRestClient;

import app.quavafen.di.QuavaFenRestClientProvider;

/**
 * Implementation of {@link QuavaFenComponent}.
 */
public final class AppComponent implements QuavaFenComponent {
    public ApplicationContextProvider contextProvider;
    public LicenseManagerProvider licenseManagerProvider;
    public MaltClientFactory maltClientFactory;
    public ContextObjectFactory contextObjectFactory;
    public HurlStackFactory hurlStackFactory;
    public NetworkFactory networkFactory;
    public RequestQueueFactory requestQueueFactory;
    public WelraRenFactory welraRenFactory;
    public WebViewClientFactory webViewClientFactory;
    public ProductCoreModelProvider productCoreModelProvider;
    public EmptyModule emptyModule;
    public AppContextHolder module;

    public AppComponent(AppComponentBuilder builder) {
        AppContextHolder appContextHolder = builder.module;
        // One ApplicationContextProvider instance is created here and reused below, including
        // through this.contextProvider, so every context-based factory draws from the same
        // provider.
        ApplicationContextProvider applicationContextProvider = new ApplicationContextProvider(appContextHolder);
        contextProvider = applicationContextProvider;
        LicenseManagerProvider licenseManagerProvider = new LicenseManagerProvider(appContextHolder);
        this.licenseManagerProvider = licenseManagerProvider;
        this.maltClientFactory = new MaltClientFactory(appContextHolder, applicationContextProvider, licenseManagerProvider);
        ContextObjectFactory contextObjectFactory = new ContextObjectFactory(appContextHolder, applicationContextProvider);
        this.contextObjectFactory = contextObjectFactory;

        EmptyModule emptyModule = builder.emptyModule;
        this.hurlStackFactory = new HurlStackFactory(emptyModule);
        // Order matters because each factory takes the one built before it: a get() on
        // requestQueueFactory pulls a fresh BasicNetwork, which in turn pulls a fresh HurlStack.
        this.networkFactory = new NetworkFactory(emptyModule, this.hurlStackFactory);
        RequestQueueFactory requestQueueFactory = new RequestQueueFactory(emptyModule, this.networkFactory);
        this.requestQueueFactory = requestQueueFactory;
        this.welraRenFactory = new WelraRenFactory(builder.module, this.contextProvider, requestQueueFactory);
        this.module = builder.module;
        this.webViewClientFactory = new WebViewClientFactory(builder.emptyModule);
        this.emptyModule = builder.emptyModule;
        this.productCoreModelProvider = new ProductCoreModelProvider(builder.module, applicationContextProvider);
    }

    /** Fills the client's injected fields from this component's providers. */
    public void inject(QuavaFenRestClient client) {
        new QuavaFenRestClientProvider(requestQueueFactory, maltClientFactory, productCoreModelProvider,
                contextObjectFactory, welraRenFactory, module).injectMembers(client);
    }

    /* Builds a new request queue the same way the network factories do. */
    @Override
    public final RequestQueue createRequestQueue() {
        // Fails with NullPointerException when the builder left emptyModule null, matching the
        // check the network factories make, though the module is not otherwise used here.
        Objects.requireNonNull(emptyModule);
        HurlStack hurlStack = new HurlStack();
        Intrinsics.checkNotNullParameter(hurlStack, "hurlStack");
        BasicNetwork network = new BasicNetwork(hurlStack);
        Intrinsics.checkNotNullParameter(network, "network");
        // NoCache means no responses are stored, and the final 1 sets a single network dispatcher
        // thread; the queue comes back without start() having been called on it.
        return new RequestQueue(new NoCache(), network, 1);
    }

    /**
     * Both fields must be set before the AppComponent constructor runs; it reads them once, so
     * reassigning them afterwards changes nothing in an existing component.
     */
    public static final class AppComponentBuilder {
        public AppContextHolder module;
        public EmptyModule emptyModule;

        public AppComponentBuilder() {

        }
    }
}
