/*
 * Stages named in OAID results; OAIDHelper reports INIT and INIT_END.
 */
package com.landaren.aerial.cn

enum class OAIDStage {
    /**
     * 加载SO文件中
     */
    LOAD_SO,

    /**
     * 启动并设置证书参数中
     */
    SETUP_CER,

    /**
     * 初始化SDK中
     */
    INIT,

    /**
     * 初始化结束
     */
    INIT_END

}
