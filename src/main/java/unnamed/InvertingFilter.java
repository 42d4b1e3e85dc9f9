/*
 * A filter whose base is built from a request made of the context and flags. It is enabled when
 * the consent state is granted, and it matches when the given Boolean is false.
 */
package unnamed;

import android.content.Context;

public class InvertingFilter extends BooleanFilter {

    public InvertingFilter(Context context, ConfigOptions flags) {
        super(AdRequestBuilder.create(context, flags).build());
    }

    @Override public boolean isEnabled(ConsentInfo adConfiguration) {
        return adConfiguration.state.isGranted();
    }

    @Override public boolean matches(Object adConfiguration) {
        return invert((Boolean) adConfiguration);
    }

    public boolean invert(Boolean value) {
	return !value;
    }

}
