/*
 * Public entry point of the data layer, returning a SharedPreferencesDao from the package-private
 * Injections factory so the implementation class stays hidden.
 */
package arch.component.dao;

import android.content.Context;

/**
 * 提供数据层库对外接口
 */
public class DaoComponentContext {

    /**
     * 创建SharedPreferencesDao实例（持久化数据访问对象）
     *
     * @param context context
     * @return SharedPreferencesDao
     */
    public static SharedPreferencesDao createSharedPreferencesDao(Context context) {
        return Injections.createSharedPreferencesDao(context);
    }
}
