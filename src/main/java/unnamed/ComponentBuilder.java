/*
 * Collects a context, argument bundle, navigator, owner, data source and callback set through
 * chained setters, then hands itself to the ConfigType constructor in build(). Every setter stores
 * its value and returns this, so calls can come in any order and can be repeated, with the last
 * value winning. Fields that are never set stay null. The static getters read each field from a
 * builder passed in as an argument rather than from this.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

public final class ComponentBuilder {
    public Context context;
    public Bundle arguments;
    public NavigatorType navigator;
    public OwnerType owner;
    public DataSourceType dataSource;
    public CallbackSet callbacks;

    public final ComponentBuilder setOwner(OwnerType ownerType) {
        this.owner = ownerType;
        return this;
    }

    public final ComponentBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public final ComponentBuilder setArguments(Bundle bundle) {
        this.arguments = bundle;
        return this;
    }

    public final ComponentBuilder setNavigator(NavigatorType navigatorType) {
        this.navigator = navigatorType;
        return this;
    }

    public final ComponentBuilder setDataSource(DataSourceType dataSourceType) {
        this.dataSource = dataSourceType;
        return this;
    }

    public final ComponentBuilder setCallbacks(CallbackSet callbackSet) {
        this.callbacks = callbackSet;
        return this;
    }

    /**
     * Hands the builder itself, with null as the second argument, to ConfigType; no field is
     * checked here, so null values pass straight through.
     */
    public final ConfigType build() {
        return new ConfigType(this, null);
    }

    /**
     * The static getters take the builder as a parameter and return the raw field, which is null
     * if its setter was never called.
     */
    public static Context getContext(ComponentBuilder componentBuilder) {
        return componentBuilder.context;
    }

    public static Bundle getArguments(ComponentBuilder componentBuilder) {
        return componentBuilder.arguments;
    }

    public static NavigatorType getNavigator(ComponentBuilder componentBuilder) {
        return componentBuilder.navigator;
    }

    public static OwnerType getOwner(ComponentBuilder componentBuilder) {
        return componentBuilder.owner;
    }

    public static DataSourceType getDataSource(ComponentBuilder componentBuilder) {
        return componentBuilder.dataSource;
    }

    public static CallbackSet getCallbacks(ComponentBuilder componentBuilder) {
        return componentBuilder.callbacks;
    }
}
