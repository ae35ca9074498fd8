package app.drabetro.aac_context;

import plugin.MethodResult;

/** Records how a call was answered: the value, "error:code", or "notImplemented". */
final class Answer implements MethodResult {
    Object value;
    int count;

    @Override
    public void success(Object result) {
        value = result;
        count++;
    }

    @Override
    public void error(String code, String message, Object details) {
        value = "error:" + code;
        count++;
    }

    @Override
    public void notImplemented() {
        value = "notImplemented";
        count++;
    }
}
