/*
 * Fields are filled reflectively by name, so keyword, score and baike_info must match the keys in
 * the answer.
 */
package com.syderex.animal.plant.entity;

import java.util.List;

/**
 * The classifier's advanced_general answer. An error answer has no result list.
 */
public class RecognitionResult {
    private List<ResultBean> result;

    /**
     * Callers must null-check this before iterating, since an error answer leaves it unset.
     */
    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String keyword;
        private double score;
        private BaikeInfo baike_info;

        public String getKeyword() {
            return keyword;
        }

        public double getScore() {
            return score;
        }

        public BaikeInfo getBaike_info() {
            return baike_info;
        }
    }
}
