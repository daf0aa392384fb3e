/*
 * Joins the app-wide modules into one context: Impl forwards each module interface's members to
 * the instance passed in for it.
 */
package com.misaren.dependencyinjection

interface AppContext : AppModule, NetworkModule, EnvironmentModule, DbModule, DIContext {

    operator fun plus(activityModule: ActivityModule) : ActivityContext

    class Impl(appModule: AppModule,
               networkModule: NetworkModule,
               dbModule: DbModule,
               environmentModule: EnvironmentModule
    ) : AppContext,
        AppModule by appModule,
        NetworkModule by networkModule,
        DbModule by dbModule,
        EnvironmentModule by environmentModule {

        /**
         * Narrows the declared return type to ActivityContext.Impl and passes this app context
         * along with the activity module.
         */
        override operator fun plus(activityModule: ActivityModule) : ActivityContext.Impl {
            return ActivityContext.Impl(this, activityModule)
        }
    }
}
