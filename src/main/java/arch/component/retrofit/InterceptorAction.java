package arch.component.retrofit;

import java.io.IOException;
import java.util.HashMap;

/**
 * Before intercept requests.
 * These actions will be executed before any other raw request, and add some headers to requests.
 * see {@link RetrofitComponentContext#createService(String, Class, CallAdapter.Factory, Converter.Factory, InterceptorAction...)}
 */
public interface InterceptorAction {

    /**
     * This method is called before raw request.
     *
     * @throws IOException IOException
     */
    void doAction() throws IOException;

    /**
     * Return Headers.
     *
     * @return Headers, The key is name and the value is value.
     */
    HashMap<String, String> getHeaders();
}
