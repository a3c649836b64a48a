package com.huawei.vision.server.common.source;

import com.huawei.vision.server.classify.source.DbHelper;

/**
 * source entry.
 */
public interface IDataSource<T> {
    /**
     * error code. wrong argument.
     */
    int CODE_ERROR = -3;

    /**
     * error code. no data can be found.
     */
    int CODE_NO_DATA = -2;

    /**
     * error code. no data for loop.
     */
    int CODE_NO_DATA_FOR_LOOP = -1;

    /**
     * error code. cannot read since data is unprepared.
     */
    int CODE_UNPREPARED = -5;

    /**
     * error code. this method is unsupported by this source provider.
     */
    int CODE_UNSUPPORTED = -4;

    /**
     * normal code.
     */
    int CODE_SUCCESS = 0;

    /**
     * exception code. the source provider should stop reading the data.
     */
    int CODE_SHOULD_STOP = 1;

    /**
     * initialize.
     */
    void prepare();

    /**
     * release resource.
     */
    void release();

    /**
     * read data after prepare.
     * @param t output. the source provider should fill data
     *          into t and the pipeline will process it later.
     * @return error code.
     */
    int readData(T t);

    /**
     * set the source helper
     *
     * @param helper source helper
     */
    void setSourceHelper(DbHelper helper);

    /**
     * clear the list data
     */
    void clearSourceHelper();

    /**
     * set which pipeline open this data source
     *
     * @param id pipeline
     */
    void setPipelineId(int id);

    /**
     * clean task.
     */
    void cleanTask();

    /**
     * set time analyzer key
     *
     * @param key key
     */
    void setTimeAnalyzerKey(String key);

    /**
     * set force mode.
     *
     * @param forceMode flag for force mode
     */
    void setForceMode(boolean forceMode);

    /**
     * get the type of source.
     *
     * @return source type
     */
    SourceType getSourceType();

    /**
     * enum for source type
     */
    enum SourceType {
        /**
         * file based source.
         */
        FILE_SOURCE,

        /**
         * database based source.
         */
        DATABASE_SOURCE
    }
}
