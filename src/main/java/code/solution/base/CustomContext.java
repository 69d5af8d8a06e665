/*
 * Lets helpers obtain a Context from fragments, services or lambdas.
 */
package code.solution.base;

import android.content.Context;

/**
 * 自定义上下文接口
 *
 */
public interface CustomContext {

    Context getAppContext();
}
