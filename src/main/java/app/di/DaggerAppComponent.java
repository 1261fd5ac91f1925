/*
 * Builds the app's dependency graph as a chain of nested scopes: one application-wide component
 * holds lazily created, cached singletons and hands out builders for an activity-retained scope,
 * which builds per-activity components, which in turn build per-fragment components and a view
 * model factory. Each lower scope keeps references to its ancestors, so it reads parent singletons
 * directly instead of copying them. Bindings are created on demand by small providers that switch
 * on an integer id; singletons pass through DoubleCheck so each is made at most once per
 * application component, while view models and the Service from service() are built anew on each
 * request. Callers must start at builder(), supply an ApplicationContextModule and call build();
 * every sub-builder likewise needs its required argument set before build().
 */
package app.di;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.flipboard.branch.BranchAnalytics;
import com.flipboard.branch.BranchLaunchActivity;
import com.flipboard.branch.BranchSdk;
import com.flipboard.branch.BranchViewModel;
import com.flipboard.branch.BranchViewModelKey;
import com.flipboard.commentary.CommentaryApi;
import com.flipboard.commentary.CommentaryComposeBottomSheet;
import com.flipboard.commentary.CommentaryViewModel;
import com.flipboard.commentary.FlipsCommentaryViewModel;
import com.flipboard.commentary.LikesCommentaryViewModel;
import com.flipboard.data.models.BranchProperties;
import com.flipboard.external.mastodon.MastodonConnectViewModel;
import com.flipboard.flip_compose.viewmodel.CreateFlipViewModel;
import com.flipboard.flip_compose.viewmodel.MagazinePickerViewModel;
import com.flipboard.mentions.MentionsViewModel;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;

import flipboard.activities.AccountLoginActivity;
import flipboard.activities.AccountLoginViewModelFactory;
import flipboard.activities.AccountLoginViewModelKey;
import flipboard.activities.BaseActivity;
import flipboard.activities.FirstLaunchCoverActivity;
import flipboard.activities.FirstLaunchCoverViewModel;
import flipboard.activities.FirstLaunchCoverViewModelKey;
import flipboard.activities.FlipboardLocalTvActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.LaunchViewModel;
import flipboard.activities.LaunchViewModelKey;
import flipboard.activities.RecommendedFollowActivity;
import flipboard.activities.RecommendedFollowViewModel;
import flipboard.activities.RecommendedFollowViewModelKey;
import flipboard.activities.SectionActivity;
import flipboard.activities.SectionFeedViewModel;
import flipboard.activities.SectionFeedViewModelKey;
import flipboard.activities.TopicPickerActivity;
import flipboard.activities.TopicPickerViewModelFactory;
import flipboard.activities.TopicPickerViewModelKey;
import flipboard.app.FlipboardApplication;
import flipboard.createMagazine.CreateMagazineViewModel;
import flipboard.gui.MagazineInfoViewModel;
import flipboard.gui.MagazineInfoViewModelKey;
import flipboard.gui.Picker;
import flipboard.gui.board.HomeCarouselActivity;
import flipboard.gui.board.HomeViewModelKey;
import flipboard.service.FlipboardManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

import api.InterceptorFactory;
import api.Service;
import api.ServiceFactory;
import api.ServiceModule;
import app.createmagazine.CreateMagazineDialog;
import app.createmagazine.CreateMagazineViewModelKey;
import app.dialog.builder.ActivityDialogBuilder;
import app.dialog.builder.DialogBuilder;
import app.dialog.builder.FragmentDialogBuilder;
import app.dialog.builder.LifecycleDialogBuilder;
import app.mastodon.connect.MastodonConnectFragment;
import app.mastodon.connect.MastodonConnectViewModelKey;
import app.settings.Panel;
import app.settings.PanelInjector;
import app.settings.Sidebar;
import app.settings.SidebarInjector;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import commentary.CommentaryApiFactory;
import commentary.CommentaryInjector;
import commentary.CommentaryViewModelKey;
import commentary.FlipsCommentaryViewModelKey;
import commentary.LikesCommentaryViewModelKey;
import compose.CreateFlipViewModelKey;
import compose.MagazinePickerViewModelKey;
import retrofit2.Converter;
import factories.ViewModelFactories;
import factories.ViewModelFactory;
import flip.create.dialog.CreateFlipDialog;
import flip.create.dialog.CreateFlipDialogInjector;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import imageloading.DbProvider;
import coil.ImageLoader;
import javax.inject.Provider;
import interceptors.AppInterceptorsProvider;
import interceptors.ApplicationActionProvider;
import interceptors.CoreInterceptorFactory;
import interceptors.DefaultInterceptorsProvider;
import interceptors.InterceptorEntryProvider;
import interceptors.InterceptorListFactory;
import kotlin.Unit;
import magazineinfo.MagazineInfoRepository;
import mastodon.MastodonRepository;
import mentions.MentionsRepository;
import mentions.MentionsRepositoryFactory;
import mentions.MentionsViewModelKey;
import prefs.CachePrefsProvider;
import prefs.LaunchPrefsProvider;
import prefs.ReaderPrefsProvider;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import core.AppInfo;
import sections.FollowStore;
import sections.FollowStoreFactory;
import core.AppPreferences;
import sections.PreferencesFactory;
import sections.ReaderSettings;
import sections.ReaderSettingsFactory;
import sections.SectionRepository;
import sections.SectionRepositoryFactory;
import sections.SectionSettings;
import sections.SectionStoreFactory;
import sections.SectionStoreModel;
import storage.ContentStore;
import storage.ContentStoreFactory;
import storage.StorageModule;
import user.MagazineStore;
import user.MagazineStoreFactory;
import user.UserStore;
import user.UserStoreFactory;

/**
 * Only builder() is public; every component implementation is a private nested class reached
 * through the entry-point types that the builders return.
 */
public final class DaggerAppComponent {
   public static DaggerAppComponent.Builder builder() {
      // A fresh builder per call, so two builders produce two independent application components
      // with separate singleton sets.
      return new DaggerAppComponent.Builder();
   }

   /**
    * Builds the per-activity component for one retained component; setActivity must be called
    * first or build fails its requirement check.
    */
   private static final class ActivityCBuilder implements ActivityDialogBuilder {
      private final AppComponentImpl appComponent;
      private final ActivityRetainedCImpl activityRetainedComponent;
      private Activity activity;

      @Override
      public DaggerAppComponent.ActivityCBuilder setActivity(Activity activity) {
         // A null activity is refused here with an exception instead of being caught later in
         // build.
         this.activity = Preconditions.checkNotNull(activity);
         return this;
      }

      @Override
      public ActivityEntryPoint build() {
         // Throws IllegalStateException when setActivity was never called, so no activity
         // component is created without an activity.
         Preconditions.checkBuilderRequirement(this.activity, Activity.class);
         // The new component shares this builder's application and retained parents, so singletons
         // it reaches are the application-wide instances.
         return new DaggerAppComponent.ActivityCImpl(
            this.appComponent, this.activityRetainedComponent, this.activity
         );
      }

      private ActivityCBuilder(AppComponentImpl appComponent, ActivityRetainedCImpl activityRetainedComponent) {
         this.appComponent = appComponent;
         this.activityRetainedComponent = activityRetainedComponent;
      }
   }

   /**
    * Per-activity scope. Its activity inject methods set no members, so what it provides in
    * practice is the view model factory builder and builders for fragment components.
    */
   private static final class ActivityCImpl extends ActivityEntryPoint {
      private final AppComponentImpl appComponent;
      private final ActivityRetainedCImpl activityRetainedComponent;
      private final DaggerAppComponent.ActivityCImpl selfRef = this;

      /**
       * Empty body: nothing is injected into this activity type; each other activity inject method
       * in this class is empty in the same way.
       */
      @Override
      public void injectSection(SectionActivity activity) {
      }

      @Override
      public void injectAccountLogin(AccountLoginActivity activity) {
      }

      @Override
      public void injectRecommendedFollow(RecommendedFollowActivity activity) {
      }

      @Override
      public void injectFlipboardLocalTv(FlipboardLocalTvActivity activity) {
      }

      @Override
      public void injectBranchLaunch(BranchLaunchActivity activity) {
      }

      @Override
      public void injectBase(BaseActivity activity) {
      }

      @Override
      public void injectFirstLaunchCover(FirstLaunchCoverActivity activity) {
      }

      @Override
      public void injectTopicPicker(TopicPickerActivity activity) {
      }

      @Override
      public void injectHomeCarousel(HomeCarouselActivity activity) {
      }

      @Override
      public void injectLaunch(LaunchActivity activity) {
      }

      @Override
      public ViewModelFactory.Builder viewModelFactoryBuilder() {
         // Each call creates a new ViewModelCBuilder and hands it, with the key set, to
         // ViewModelFactories.create, so view model components made through it are not shared
         // between calls.
         return ViewModelFactories.create(this.getActivityClassNames(), new ViewModelCBuilder(this.appComponent, this.activityRetainedComponent));
      }

      @Override
      public FragmentDialogBuilder fragmentBuilder() {
         // selfRef is passed so that a fragment component can send viewModelFactoryBuilder back to
         // this activity component.
         return new FragmentCBuilder(this.appComponent, this.activityRetainedComponent, this.selfRef);
      }

      // Keys of the injectable view models, handed to the view model factory.
      public Set<String> getActivityClassNames() {
         // ImmutableSet.of takes six fixed arguments plus a varargs array, giving 17 keys; a
         // repeated key would be dropped without error and leave fewer entries.
         return ImmutableSet.of(
            AccountLoginViewModelKey.provide(),
            BranchViewModelKey.provide(),
            CommentaryViewModelKey.provide(),
            CreateFlipViewModelKey.provide(),
            CreateMagazineViewModelKey.provide(),
            FirstLaunchCoverViewModelKey.provide(),
            new String[]{
               FlipsCommentaryViewModelKey.provide(),
               HomeViewModelKey.provide(),
               LaunchViewModelKey.provide(),
               LikesCommentaryViewModelKey.provide(),
               MagazineInfoViewModelKey.provide(),
               MagazinePickerViewModelKey.provide(),
               MastodonConnectViewModelKey.provide(),
               MentionsViewModelKey.provide(),
               RecommendedFollowViewModelKey.provide(),
               SectionFeedViewModelKey.provide(),
               TopicPickerViewModelKey.provide()
            }
         );
      }

      private ActivityCImpl(AppComponentImpl appComponent, ActivityRetainedCImpl activityRetainedComponent, Activity activityParam) {
         this.appComponent = appComponent;
         this.activityRetainedComponent = activityRetainedComponent;
      }
   }

   /**
    * Builds the activity-retained component; it needs no arguments, so build can be called
    * straight away.
    */
   private static final class ActivityRetainedCBuilder implements DialogBuilder {
      private final AppComponentImpl appComponent;

      @Override
      public ManagerEntryPoint build() {
         // Each build returns a new retained component with its own cached lifecycle, so callers
         // have to keep the instance they want to reuse.
         return new DaggerAppComponent.ActivityRetainedCImpl(this.appComponent);
      }

      private ActivityRetainedCBuilder(AppComponentImpl appComponent) {
         this.appComponent = appComponent;
      }
   }

   /**
    * Activity-retained scope: keeps one cached lifecycle object and creates activity builders that
    * point back at itself.
    */
   private static final class ActivityRetainedCImpl extends ManagerEntryPoint {
      private final AppComponentImpl appComponent;
      private final DaggerAppComponent.ActivityRetainedCImpl selfRef = this;
      /**
       * Assigned by initialize during construction; retainedComponent depends on it being
       * non-null.
       */
      private Provider<ActivityRetainedLifecycle> retainedProvider;

      @Override
      public ActivityDialogBuilder activityBuilder() {
         // A new builder per call; every activity component it builds refers to this same retained
         // component.
         return new DaggerAppComponent.ActivityCBuilder(this.appComponent, this.selfRef);
      }

      @Override
      public ActivityRetainedLifecycle retainedComponent() {
         // DoubleCheck keeps the first value, so every call on this component returns the same
         // lifecycle object.
         return this.retainedProvider.get();
      }

      private void initialize() {
         // The provider captures appComponent when it is constructed, which is why the constructor
         // sets that field before calling initialize.
         this.retainedProvider = DoubleCheck.provider(
            new DaggerAppComponent.ActivityRetainedCImpl.ActivityRetainedSwitchingProvider<>(this.appComponent, this.selfRef, 0)
         );
      }

      private ActivityRetainedCImpl(AppComponentImpl appComponent) {
         this.appComponent = appComponent;
         this.initialize();
      }

      /**
       * Builds bindings for the retained scope by id; only id 0 is defined.
       */
      private static final class ActivityRetainedSwitchingProvider<T> implements Provider<T> {
         private final AppComponentImpl appComponent;
         private final DaggerAppComponent.ActivityRetainedCImpl selfRef;
         private final int id;

         ActivityRetainedSwitchingProvider(
            AppComponentImpl appComponent, DaggerAppComponent.ActivityRetainedCImpl selfRef, int id
         ) {
            this.appComponent = appComponent;
            this.selfRef = selfRef;
            this.id = id;
         }

         @Override
         public T get() {
            if (this.id == 0) {
               return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
            } else {
               // Reached for any id other than 0; initialize only ever passes 0.
               throw new AssertionError(this.id);
            }
         }
      }
   }

   /**
    * Application-wide scope and root of the graph. It holds the four modules and one cached
    * provider per singleton binding; SwitchingProvider creates each binding on first use by
    * reading the module fields and the other providers of this component.
    */
   private static final class AppComponentImpl extends ViewEntryPoint {
      private final ApplicationContextModule appModule;
      /**
       * Modules are kept for the component's whole life because provider cases pass them to
       * factories at get time, not at construction.
       */
      private final BranchSdkFactory networkModule;
      private final ServiceModule serviceModule;
      private final StorageModule storageModule;
      private final AppComponentImpl selfRef = this;
      private Provider<List<Interceptor>> flipboardListProvider;
      private Provider<BranchSdk> branchProvider;
      private Provider<UserStore> userProvider;
      private Provider<SharedPreferences> launchPrefsProvider;
      private Provider<SharedPreferences> cachePrefsProvider;
      private Provider<FlipboardManager> serviceProvider;
      private Provider<ContentStore> contentStoreProvider;
      private Provider<List<Interceptor>> appPrefsProvider;
      /**
       * Several field names differ from their bound types; go by the generic type. This one holds
       * the OkHttpClient, and dbProvider holds ReaderSettings.
       */
      private Provider<OkHttpClient> navigationProvider;
      private Provider<AppPreferences> feedProvider;
      private Provider<AppInfo> sectionRepoProvider;
      private Provider<ReaderSettings> dbProvider;
      private Provider<SectionSettings> sectionSettingsProvider;
      private Provider<SectionRepository> subscriptionProvider;
      private Provider<SectionStoreModel> sectionStoreProvider;
      private Provider<FollowStore> followProvider;
      private Provider<MagazineStore> magazineProvider;
      private Provider<SharedPreferences> readerPrefsProvider;
      private Provider<ImageLoader> eventBusProvider;
      private Provider<BranchAnalytics> branchAnalyticsProvider;
      private Provider<CommentaryApi> commentaryApiProvider;
      private Provider<MagazineInfoRepository> accountManagerProvider;
      private Provider<MentionsRepository> mentionsRepoProvider;

      @Override
      public Set<Boolean> getDisableFragmentGetContextFix() {
         // An empty set, so no values are contributed for this setting.
         return ImmutableSet.of();
      }

      /**
       * Sets two members on the given application: the cached id-0 singleton and a freshly
       * obtained application action.
       */
      private FlipboardApplication injectApplication2(FlipboardApplication instance) {
         // The first call forces creation of the id-0 singleton, which first creates ids 1, 2 and
         // 4 and, through them, ids 3 and 5.
         FlipboardApplicationInjector.setService(instance, this.serviceProvider.get());
         FlipboardApplicationInjector.setApplicationAction(instance, ApplicationActionProvider.provideApplicationAction());
         return instance;
      }

      private MastodonRepository createAccountHelper() {
         // Pairs the cached id-0 singleton with a newly built Service; only view model case 12
         // calls this, so each such view model gets its own Service.
         return ServiceBinderProvider.provideServiceBinder(this.serviceProvider.get(), this.service());
      }

      private Function0<String> createStringEmitter() {
         // Each of the four emitter helpers reads the application context from appModule and
         // returns a new function object per call; none of them is cached.
         return ContextStringProvider.provideContextString(ApplicationContextModule_ProvideContextFactory.provideContext(this.appModule));
      }

      private Function1<String, Unit> createLinkEmitter() {
         return ContextStringActionProvider.provideContextStringAction(ApplicationContextModule_ProvideContextFactory.provideContext(this.appModule));
      }

      private Function2<String, BranchProperties, Intent> createIntentEmitter() {
         // Used only by singleton case 2, whose result is cached, so this function is built once
         // per component in practice.
         return BranchLinkFunctionProvider.provideBranchLinkFunction(ApplicationContextModule_ProvideContextFactory.provideContext(this.appModule));
      }

      private Function2<String, Integer, Drawable> createIconEmitter() {
         return ContextDrawableFunctionProvider.provideContextDrawableFunction(ApplicationContextModule_ProvideContextFactory.provideContext(this.appModule));
      }

      private Interceptor createStreamRepo() {
         // Builds a new interceptor per call from serviceModule and five cached singletons;
         // because service() calls this, each Service gets its own interceptor instance.
         return InterceptorFactory.provideInterceptor(
            this.serviceModule,
            this.sectionRepoProvider.get(),
            this.sectionStoreProvider.get(),
            this.subscriptionProvider.get(),
            this.feedProvider.get(),
            this.magazineProvider.get()
         );
      }

      private Interceptor createSyncRepo() {
         // Same pattern as createStreamRepo, with followProvider instead of feedProvider, a
         // different argument order and no module.
         return CoreInterceptorFactory.provideCoreInterceptor(
            this.sectionRepoProvider.get(),
            this.subscriptionProvider.get(),
            this.sectionStoreProvider.get(),
            this.followProvider.get(),
            this.magazineProvider.get()
         );
      }

      private Set<Converter.Factory> createSyncSet() {
         // A one-element unmodifiable set, rebuilt on each call.
         return ImmutableSet.of(InterceptorEntryProvider.provideInterceptorEntry());
      }

      @Override
      public void injectApplication(FlipboardApplication application) {
         // The returned instance is ignored; members are set on the passed object in place.
         this.injectApplication2(application);
      }

      @Override
      public Service service() {
         // Not cached: each call builds a new Service with new interceptors and a new converter
         // set, while the client from navigationProvider and the feedProvider value are shared
         // singletons. Bindings that need one Service, such as the content store in case 6,
         // capture the instance built on their first request.
         return ServiceFactory.create(
            this.serviceModule,
            this.navigationProvider.get(),
            this.feedProvider.get(),
            this.createStreamRepo(),
            this.createSyncRepo(),
            this.createSyncSet()
         );
      }

      @Override
      public ContentStore contentStore() {
         // Created lazily by case 6, which calls service() once; later calls return that same
         // store.
         return this.contentStoreProvider.get();
      }

      @Override
      public DialogBuilder dialogBuilder() {
         // A new retained builder per call; every retained component built from it shares this
         // component's singletons.
         return new DaggerAppComponent.ActivityRetainedCBuilder(this.selfRef);
      }

      /**
       * Assignment order here does not set creation order: each provider is lazy and reads sibling
       * fields only inside get, so what matters is that all fields are assigned before the first
       * get, which the constructor ensures.
       */
      private void initialize(
         ApplicationContextModule appModuleParam,
         ServiceModule serviceModuleParam,
         BranchSdkFactory networkModuleParam,
         StorageModule storageModuleParam
      ) {
         // Each DoubleCheck wrapper keeps the first result and returns it afterwards, making every
         // binding assigned here a singleton for this component.
         this.flipboardListProvider = DoubleCheck.provider(
            new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 1)
         );
         this.launchPrefsProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 3));
         this.branchProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 2));
         this.cachePrefsProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 5));
         this.userProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 4));
         // Id 0 needs ids 1, 2 and 4; id 2 needs 3 and id 4 needs 5, so one first get here may
         // create five other singletons before this one.
         this.serviceProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 0));
         this.contentStoreProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 6));
         this.appPrefsProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 8));
         // Id 7 merges the lists from ids 8 and 1, so requesting the client also creates both
         // interceptor lists.
         this.navigationProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 7));
         this.feedProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 9));
         this.sectionRepoProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 10));
         this.readerPrefsProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 13));
         this.dbProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 12));
         // Chain: id 11 needs id 12, which in turn needs ids 10, 3 and 13.
         this.sectionStoreProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 11));
         this.sectionSettingsProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 15));
         // Id 14 needs id 15, which is built from the id-3 preferences.
         this.subscriptionProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 14));
         this.magazineProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 16));
         this.followProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 17));
         this.eventBusProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 18));
         this.branchAnalyticsProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 19));
         this.commentaryApiProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 20));
         this.accountManagerProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 21));
         this.mentionsRepoProvider = DoubleCheck.provider(new DaggerAppComponent.AppComponentImpl.SwitchingProvider<>(this.selfRef, 22));
      }

      private AppComponentImpl(
         ApplicationContextModule appModuleParam,
         ServiceModule serviceModuleParam,
         BranchSdkFactory networkModuleParam,
         StorageModule storageModuleParam
      ) {
         // selfRef is set by its field initializer before this body runs, so providers created in
         // initialize already hold a non-null component.
         this.appModule = appModuleParam;
         this.networkModule = networkModuleParam;
         this.storageModule = storageModuleParam;
         this.serviceModule = serviceModuleParam;
         // Runs last so module fields are in place; no provider is invoked during construction, so
         // no singleton exists until first requested.
         this.initialize(appModuleParam, serviceModuleParam, networkModuleParam, storageModuleParam);
      }

      // Creates the singleton binding selected by id.
      private static final class SwitchingProvider<T> implements Provider<T> {
         private final AppComponentImpl appComponent;
         /**
          * Chooses the case in get; each id from 0 to 22 is used by exactly one field assignment
          * in initialize.
          */
         private final int id;

         SwitchingProvider(AppComponentImpl appComponent, int id) {
            this.appComponent = appComponent;
            this.id = id;
         }

         @Override
         public T get() {
            // Each case casts to T without a check, so an id stored in a field of the wrong type
            // would only fail with ClassCastException where the value is used.
            switch (this.id) {
               case 0:
                  // The context comes from appModule on each creation; the three other arguments
                  // are cached singletons and are created first if needed.
                  return (T) FlipboardManagerProvider.provideFlipboardManager(
                     ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule),
                     this.appComponent.flipboardListProvider.get(),
                     this.appComponent.branchProvider.get(),
                     this.appComponent.userProvider.get()
                  );
               case 1:
                  // No dependencies; the same list instance is shared by cases 0 and 7.
                  return (T) DefaultInterceptorsProvider.provideDefaultInterceptors();
               case 2:
                  // Passes the network module, the context, the launch preferences, a value from
                  // ServiceProvider and a newly made intent-building function.
                  return (T) BranchSessionProvider.provideBranchSession(
                     this.appComponent.networkModule,
                     ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule),
                     this.appComponent.launchPrefsProvider.get(),
                     ServiceProvider.provideService(),
                     this.appComponent.createIntentEmitter()
                  );
               case 3:
                  // Ids 3, 5 and 13 are preference bindings that each depend only on the
                  // application context.
                  return (T) LaunchPrefsProvider.provideLaunchPrefs(ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule));
               case 4:
                  // Needs the id-5 preferences, so first creation of the user store also creates
                  // them.
                  return (T) UserStoreFactory.provideUserStore(
                     ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule),
                     this.appComponent.cachePrefsProvider.get(),
                     UnitProvider.provideUnit()
                  );
               case 5:
                  return (T) CachePrefsProvider.provideCachePrefs(ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule));
               case 6:
                  // Calls service() once, so the cached store keeps the Service built at its first
                  // request.
                  return (T) ContentStoreFactory.provideContentStore(this.appComponent.storageModule, this.appComponent.service());
               case 7:
                  // Argument order is the id-8 list first, then the id-1 list.
                  return (T) InterceptorListFactory.provideInterceptorList(
                     this.appComponent.appPrefsProvider.get(), this.appComponent.flipboardListProvider.get()
                  );
               case 8:
                  return (T) AppInterceptorsProvider.provideAppInterceptors();
               case 9:
                  // Ids 9 and 15 are both built from the id-3 preferences, through different
                  // factories.
                  return (T) PreferencesProvider.providePreferences(this.appComponent.launchPrefsProvider.get());
               case 10:
                  // No dependencies; ids 12 and 17 both use this cached value.
                  return (T) CoreSettingsProvider.provideCoreSettings();
               case 11:
                  return (T) SectionStoreFactory.create(this.appComponent.dbProvider.get());
               case 12:
                  // Combines the context, the id-10 value and two preference bindings (ids 3 and
                  // 13).
                  return (T) ReaderSettingsFactory.create(
                     ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule),
                     this.appComponent.sectionRepoProvider.get(),
                     this.appComponent.launchPrefsProvider.get(),
                     this.appComponent.readerPrefsProvider.get()
                  );
               case 13:
                  return (T) ReaderPrefsProvider.provideReaderPrefs(ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule));
               case 14:
                  return (T) SectionRepositoryFactory.create(this.appComponent.sectionSettingsProvider.get());
               case 15:
                  return (T) PreferencesFactory.create(this.appComponent.launchPrefsProvider.get());
               case 16:
                  // Built from the cached user store, so it triggers ids 4 and 5 on first use.
                  return (T) MagazineStoreFactory.provideMagazineStore(this.appComponent.userProvider.get());
               case 17:
                  return (T) FollowStoreFactory.create(ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule), this.appComponent.sectionRepoProvider.get());
               case 18:
                  // The ImageLoader singleton, stored in eventBusProvider, comes from this case.
                  return (T) DbProvider.provideDb(ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule));
               case 19:
                  return (T) BranchProvider.provideBranch();
               case 20:
                  // Captures one Service from service(); every later user of the commentary API
                  // shares it through the cache.
                  return (T) CommentaryApiFactory.provideCommentaryApi(
                     this.appComponent.service(),
                     StringListProvider.provideStringList(),
                     UsageEventFunctionProvider.provideUsageEventFunction(),
                     ServiceProvider.provideService()
                  );
               case 21:
                  // Created with no arguments.
                  return (T) new MagazineInfoRepository();
               case 22:
                  // As in case 20, one Service is captured when the repository is first made.
                  return (T) MentionsRepositoryFactory.provideMentionsRepository(this.appComponent.service());
               default:
                  // Reached only for an id outside 0 to 22.
                  throw new AssertionError(this.id);
            }
         }
      }
   }

   /**
    * Only applicationContextModule is exposed; build fills in the other three modules.
    */
   public static final class Builder {
      /**
       * Stays null until applicationContextModule is called; build refuses a null value.
       */
      private ApplicationContextModule appModule;
      private ServiceModule serviceModule;
      private BranchSdkFactory networkModule;
      private StorageModule storageModule;

      /**
       * Returns this for chaining; a second call replaces the module set earlier.
       */
      public DaggerAppComponent.Builder applicationContextModule(ApplicationContextModule appModule) {
         this.appModule = Preconditions.checkNotNull(appModule);
         return this;
      }

      /**
       * Only ApplicationContextModule has to be supplied. The other three modules have no setter on this builder,
       * so the first build call always default-constructs them. Calling build again on the same
       * builder reuses those module instances in the new component.
       */
      public ViewEntryPoint build() {
         // Throws IllegalStateException when applicationContextModule was never called.
         Preconditions.checkBuilderRequirement(this.appModule, ApplicationContextModule.class);
         // Checked for null rather than replaced, so modules created by an earlier build on this
         // builder are kept.
         if (this.serviceModule == null) {
            this.serviceModule = new ServiceModule();
         }

         if (this.networkModule == null) {
            this.networkModule = new BranchSdkFactory();
         }

         if (this.storageModule == null) {
            this.storageModule = new StorageModule();
         }

         // Each build makes a new application component, so singletons are not shared between
         // components even when module instances are reused.
         return new DaggerAppComponent.AppComponentImpl(this.appModule, this.serviceModule, this.networkModule, this.storageModule);
      }

      /**
       * Private so that builder() is the only way to obtain one.
       */
      private Builder() {
      }
   }

   /**
    * Builds the per-fragment component; setFragment must be called before build.
    */
   private static final class FragmentCBuilder implements FragmentDialogBuilder {
      private final AppComponentImpl appComponent;
      private final ActivityRetainedCImpl activityRetainedComponent;
      private final ActivityCImpl activityComponent;
      private Fragment fragment;

      @Override
      public DaggerAppComponent.FragmentCBuilder setFragment(Fragment fragment) {
         // A null fragment is refused immediately with an exception.
         this.fragment = Preconditions.checkNotNull(fragment);
         return this;
      }

      @Override
      public FragmentEntryPoint build() {
         // Throws IllegalStateException when setFragment was never called.
         Preconditions.checkBuilderRequirement(this.fragment, Fragment.class);
         // Keeps all three parent references, so the fragment component reads application
         // singletons and reuses its activity's factory setup.
         return new DaggerAppComponent.FragmentCImpl(
            this.appComponent, this.activityRetainedComponent, this.activityComponent, this.fragment
         );
      }

      private FragmentCBuilder(AppComponentImpl appComponent, ActivityRetainedCImpl activityRetainedComponent, ActivityCImpl activityComponent) {
         this.appComponent = appComponent;
         this.activityRetainedComponent = activityRetainedComponent;
         this.activityComponent = activityComponent;
      }
   }

   /**
    * Per-fragment scope. Three inject methods are empty, and four set members on the target from
    * cached application singletons through private helpers.
    */
   private static final class FragmentCImpl extends FragmentEntryPoint {
      private final AppComponentImpl appComponent;
      private final ActivityRetainedCImpl activityRetainedComponent;
      private final ActivityCImpl activityComponent;
      private final DaggerAppComponent.FragmentCImpl selfRef = this;

      @Override
      public void injectPicker(Picker instance) {
      }

      /**
       * The public method forwards to the private helper and ignores its return value; the same
       * holds for the panel, commentary and create-flip entries.
       */
      @Override
      public void injectSidebarEntry(Sidebar instance) {
         this.injectSidebar(instance);
      }

      @Override
      public ViewModelFactory.Builder viewModelFactoryBuilder() {
         // Forwards to the parent activity component, so a fragment's view models use the same key
         // set and parent components as its activity.
         return this.activityComponent.viewModelFactoryBuilder();
      }

      /**
       * Empty body: nothing is injected into this fragment type.
       */
      @Override
      public void injectMastodonConnect(MastodonConnectFragment instance) {
      }

      @Override
      public void injectCreateMagazine(CreateMagazineDialog instance) {
      }

      @Override
      public void injectPanelEntry(Panel instance) {
         this.injectPanel(instance);
      }

      @Override
      public void injectCommentaryEntry(CommentaryComposeBottomSheet instance) {
         this.injectCommentary(instance);
      }

      @Override
      public void injectFeedFragmentEntry(CreateFlipDialog instance) {
         this.injectFeedFragment(instance);
      }

      private CommentaryComposeBottomSheet injectCommentary(CommentaryComposeBottomSheet instance) {
         // Uses the cached ImageLoader from case 18, so every sheet shares one loader.
         CommentaryInjector.injectImageLoader(instance, this.appComponent.eventBusProvider.get());
         return instance;
      }

      private CreateFlipDialog injectFeedFragment(CreateFlipDialog instance) {
         // Same shared ImageLoader as the commentary sheet.
         CreateFlipDialogInjector.injectImageLoader(instance, this.appComponent.eventBusProvider.get());
         // The string value is requested from its provider method on every injection rather than
         // kept in this component.
         CreateFlipDialogInjector.injectEmail(instance, StringValueProvider.provideStringValue());
         return instance;
      }

      private Panel injectPanel(Panel instance) {
         // Panel and Sidebar both receive the one cached ContentStore, whose creation in case 6
         // builds a Service on first use.
         PanelInjector.injectContentStore(instance, this.appComponent.contentStoreProvider.get());
         return instance;
      }

      private Sidebar injectSidebar(Sidebar instance) {
         SidebarInjector.injectContentStore(instance, this.appComponent.contentStoreProvider.get());
         return instance;
      }

      private FragmentCImpl(
         AppComponentImpl appComponent,
         ActivityRetainedCImpl activityRetainedComponent,
         ActivityCImpl activityComponent,
         Fragment fragmentParam
      ) {
         this.appComponent = appComponent;
         this.activityRetainedComponent = activityRetainedComponent;
         this.activityComponent = activityComponent;
      }
   }

   /**
    * Builds a view model component; both setLifecycleOwner and setFactory must be called before
    * build.
    */
   private static final class ViewModelCBuilder implements LifecycleDialogBuilder {
      private final AppComponentImpl appComponent;
      private final ActivityRetainedCImpl activityRetainedComponent;
      private SavedStateHandle lifecycleOwner;
      private ViewModelLifecycle viewModelComponent;

      @Override
      public ReceiverEntryPoint build() {
         // Checked in this order, so when neither value was set the IllegalStateException names
         // SavedStateHandle.
         Preconditions.checkBuilderRequirement(this.lifecycleOwner, SavedStateHandle.class);
         Preconditions.checkBuilderRequirement(this.viewModelComponent, ViewModelLifecycle.class);
         // Each build gives a new view model component with its own providers.
         return new DaggerAppComponent.ViewModelCImpl(
            this.appComponent,
            this.activityRetainedComponent,
            this.lifecycleOwner,
            this.viewModelComponent
         );
      }

      @Override
      public DaggerAppComponent.ViewModelCBuilder setLifecycleOwner(SavedStateHandle lifecycleOwner) {
         // A null handle is refused here with an exception.
         this.lifecycleOwner = Preconditions.checkNotNull(lifecycleOwner);
         return this;
      }

      @Override
      public DaggerAppComponent.ViewModelCBuilder setFactory(ViewModelLifecycle viewModelFactory) {
         // A null lifecycle is refused here with an exception.
         this.viewModelComponent = Preconditions.checkNotNull(viewModelFactory);
         return this;
      }

      private ViewModelCBuilder(AppComponentImpl appComponent, ActivityRetainedCImpl activityRetainedComponent) {
         this.appComponent = appComponent;
         this.activityRetainedComponent = activityRetainedComponent;
      }
   }

   /**
    * Holds one uncached provider per view model; the factory finds a provider by class-name key
    * through viewModelProviders.
    */
   private static final class ViewModelCImpl extends ReceiverEntryPoint {
      private final AppComponentImpl appComponent;
      private final ActivityRetainedCImpl activityRetainedComponent;
      private final DaggerAppComponent.ViewModelCImpl selfRef = this;
      /**
       * Declared as a raw Provider, like topicPickerViewModelProvider, so both go into the map
       * without a cast.
       */
      private Provider accountLoginViewModelProvider;
      private Provider<BranchViewModel> branchViewModelProvider;
      private Provider<CommentaryViewModel> commentaryViewModelProvider;
      private Provider<CreateFlipViewModel> createFlipViewModelProvider;
      private Provider<CreateMagazineViewModel> createMagazineViewModelProvider;
      private Provider<FirstLaunchCoverViewModel> firstLaunchCoverViewModelProvider;
      private Provider<FlipsCommentaryViewModel> flipsCommentaryViewModelProvider;
      private Provider<HomeCarouselActivity.HomeViewModel> homeCarouselViewModelProvider;
      private Provider<LaunchViewModel> launchViewModelProvider;
      private Provider<LikesCommentaryViewModel> likesCommentaryViewModelProvider;
      private Provider<MagazineInfoViewModel> magazineInfoViewModelProvider;
      private Provider<MagazinePickerViewModel> normeRaViewModelProvider;
      private Provider<MastodonConnectViewModel> mastodonConnectViewModelProvider;
      private Provider<MentionsViewModel> mentionsViewModelProvider;
      private Provider<RecommendedFollowViewModel> recommendedFollowViewModelProvider;
      private Provider<SectionFeedViewModel> sectionFeedViewModelProvider;
      private Provider topicPickerViewModelProvider;

      @Override
      public Map<String, Provider<ViewModel>> viewModelProviders() {
         // Builds a new map per call. Keys are binary class names, with $ marking a nested class,
         // as in HomeCarouselActivity$HomeViewModel. The expected size of 17 matches the 17
         // entries and only presizes the map; a repeated key would make build throw
         // IllegalArgumentException.
         return ImmutableMap.<String, Provider<ViewModel>>builderWithExpectedSize(17)
            .put("flipboard.activities.AccountLoginActivity$AccountLoginViewModel", this.accountLoginViewModelProvider)
            .put("com.flipboard.branch.BranchViewModel", (Provider) this.branchViewModelProvider)
            .put("com.flipboard.commentary.CommentaryViewModel", (Provider) this.commentaryViewModelProvider)
            .put("com.flipboard.flip_compose.viewmodel.CreateFlipViewModel", (Provider) this.createFlipViewModelProvider)
            .put("flipboard.createMagazine.CreateMagazineViewModel", (Provider) this.createMagazineViewModelProvider)
            .put("flipboard.activities.FirstLaunchCoverViewModel", (Provider) this.firstLaunchCoverViewModelProvider)
            .put("com.flipboard.commentary.FlipsCommentaryViewModel", (Provider) this.flipsCommentaryViewModelProvider)
            .put("flipboard.gui.board.HomeCarouselActivity$HomeViewModel", (Provider) this.homeCarouselViewModelProvider)
            .put("flipboard.activities.LaunchViewModel", (Provider) this.launchViewModelProvider)
            .put("com.flipboard.commentary.LikesCommentaryViewModel", (Provider) this.likesCommentaryViewModelProvider)
            .put("flipboard.gui.MagazineInfoViewModel", (Provider) this.magazineInfoViewModelProvider)
            .put("com.flipboard.flip_compose.viewmodel.MagazinePickerViewModel", (Provider) this.normeRaViewModelProvider)
            .put("com.flipboard.external.mastodon.MastodonConnectViewModel", (Provider) this.mastodonConnectViewModelProvider)
            .put("com.flipboard.mentions.MentionsViewModel", (Provider) this.mentionsViewModelProvider)
            .put("flipboard.activities.RecommendedFollowViewModel", (Provider) this.recommendedFollowViewModelProvider)
            .put("flipboard.activities.SectionFeedViewModel", (Provider) this.sectionFeedViewModelProvider)
            .put("flipboard.activities.TopicPickerActivity$TopicPickerViewModel", this.topicPickerViewModelProvider)
            .build();
      }

      /**
       * These providers are not wrapped in DoubleCheck, so each get returns a new view model.
       */
      private void initialize(SavedStateHandle lifecycleOwnerParam, ViewModelLifecycle viewModelComponentParam) {
         // Ids 0 to 16 follow the order of the map entries, so each case number in
         // ViewModelSwitchingProvider matches the key the provider is stored under.
         this.accountLoginViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 0
         );
         this.branchViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 1
         );
         this.commentaryViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 2
         );
         this.createFlipViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 3
         );
         this.createMagazineViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 4
         );
         this.firstLaunchCoverViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 5
         );
         this.flipsCommentaryViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 6
         );
         this.homeCarouselViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 7
         );
         this.launchViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 8
         );
         this.likesCommentaryViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 9
         );
         this.magazineInfoViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 10
         );
         this.normeRaViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 11
         );
         this.mastodonConnectViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 12
         );
         this.mentionsViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 13
         );
         this.recommendedFollowViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 14
         );
         this.sectionFeedViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 15
         );
         this.topicPickerViewModelProvider = new DaggerAppComponent.ViewModelCImpl.ViewModelSwitchingProvider<>(
            this.appComponent, this.activityRetainedComponent, this.selfRef, 16
         );
      }

      private ViewModelCImpl(
         AppComponentImpl appComponent,
         ActivityRetainedCImpl activityRetainedComponent,
         SavedStateHandle lifecycleOwnerParam,
         ViewModelLifecycle viewModelComponentParam
      ) {
         this.appComponent = appComponent;
         this.activityRetainedComponent = activityRetainedComponent;
         // Runs after the parent fields are set, because each provider captures them when
         // constructed.
         this.initialize(lifecycleOwnerParam, viewModelComponentParam);
      }

      // Creates the view model selected by id.
      private static final class ViewModelSwitchingProvider<T> implements Provider<T> {
         private final AppComponentImpl appComponent;
         private final ActivityRetainedCImpl activityRetainedComponent;
         private final DaggerAppComponent.ViewModelCImpl viewModelComponent;
         private final int id;

         ViewModelSwitchingProvider(
            AppComponentImpl appComponent,
            ActivityRetainedCImpl activityRetainedComponent,
            DaggerAppComponent.ViewModelCImpl viewModelComponent,
            int id
         ) {
            this.appComponent = appComponent;
            this.activityRetainedComponent = activityRetainedComponent;
            this.viewModelComponent = viewModelComponent;
            this.id = id;
         }

         @Override
         public T get() {
            // Each case builds a new view model from cached application singletons, per-call
            // helpers and standalone provider methods.
            switch (this.id) {
               case 0:
                  // Cases 0 and 16 use factories; the other cases call constructors directly.
                  return (T) AccountLoginViewModelFactory.create(this.appComponent.branchProvider.get());
               case 1:
                  // Combines two cached singletons, a new link function from the application
                  // context and a standalone action.
                  return (T) new BranchViewModel(
                     this.appComponent.branchProvider.get(),
                     this.appComponent.branchAnalyticsProvider.get(),
                     this.appComponent.createLinkEmitter(),
                     StringPairActionProvider.provideStringPairAction()
                  );
               case 2:
                  // Takes the cached commentary API and user store plus eight values from
                  // standalone provider methods.
                  return (T) new CommentaryViewModel(
                     this.appComponent.commentaryApiProvider.get(),
                     this.appComponent.userProvider.get(),
                     StringPairProvider.provideStringPair(),
                     SectionLinkHandlerProvider.provideSectionLinkHandler(),
                     StringBooleanFunctionProvider.provideStringBooleanFunction(),
                     ContextActionProvider.provideContextAction(),
                     FiveStringActionProvider.provideFiveStringAction(),
                     StringTripleActionProvider.provideStringTripleAction(),
                     UsageEventFunctionProvider.provideUsageEventFunction(),
                     StringProvider.provideString()
                  );
               case 3:
                  // Each view model gets a new Service and a new string function, but the shared
                  // user store and magazine store.
                  return (T) new CreateFlipViewModel(
                     this.appComponent.service(),
                     DataProvider.provideData(),
                     this.appComponent.createStringEmitter(),
                     StringMapProvider.provideStringMap(),
                     this.appComponent.userProvider.get(),
                     BooleanProvider.provideBoolean(),
                     this.appComponent.magazineProvider.get(),
                     ServiceProvider.provideService()
                  );
               case 4:
                  // Both functions are new objects bound to the application context.
                  return (T) new CreateMagazineViewModel(
                     this.appComponent.createStringEmitter(),
                     StringMapProvider.provideStringMap(),
                     this.appComponent.createIconEmitter()
                  );
               case 5:
                  return (T) new FirstLaunchCoverViewModel(this.appComponent.branchProvider.get());
               case 6:
                  // Cases 6 and 9 share the one cached commentary API.
                  return (T) new FlipsCommentaryViewModel(this.appComponent.commentaryApiProvider.get());
               case 7:
                  return (T) new HomeCarouselActivity.HomeViewModel(this.appComponent.branchProvider.get());
               case 8:
                  return (T) new LaunchViewModel(this.appComponent.branchProvider.get(), this.appComponent.branchAnalyticsProvider.get());
               case 9:
                  return (T) new LikesCommentaryViewModel(this.appComponent.commentaryApiProvider.get());
               case 10:
                  // accountManagerProvider holds the MagazineInfoRepository from case 21, and the
                  // content store is the shared one from case 6.
                  return (T) new MagazineInfoViewModel(
                     this.appComponent.accountManagerProvider.get(),
                     this.appComponent.contentStoreProvider.get(),
                     SectionLinkHandlerProvider.provideSectionLinkHandler()
                  );
               case 11:
                  // Builds a new Service for each view model.
                  return (T) new MagazinePickerViewModel(
                     this.appComponent.service(),
                     AllMagazineListProvider.provideAllMagazineList(),
                     MagazineListProvider.provideMagazineList(),
                     this.appComponent.magazineProvider.get(),
                     RemoteConfigProvider.provideRemoteConfig()
                  );
               case 12:
                  // Each view model gets a new helper and so a new Service.
                  return (T) new MastodonConnectViewModel(this.appComponent.createAccountHelper());
               case 13:
                  return (T) new MentionsViewModel(this.appComponent.mentionsRepoProvider.get());
               case 14:
                  return (T) new RecommendedFollowViewModel(this.appComponent.branchProvider.get());
               case 15:
                  // Uses the cached id-0 singleton, so creating this view model may first create
                  // that singleton and its five dependencies.
                  return (T) new SectionFeedViewModel(this.appComponent.branchProvider.get(), this.appComponent.serviceProvider.get());
               case 16:
                  return (T) TopicPickerViewModelFactory.create(this.appComponent.branchProvider.get());
               default:
                  // Reached only for an id outside 0 to 16.
                  throw new AssertionError(this.id);
            }
         }
      }
   }
}
