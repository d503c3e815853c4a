package me.jalvator.thanks.entity;

/**
 * Wraps one ChkStatusResult, which is null until set. toString prints it inline for logging.
 */
public class ChkStatusResponse {
    private ChkStatusResult result;

    public ChkStatusResult getResult() {
        return result;
    }

    public void setResult(ChkStatusResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ChkStatusResponse{" +
                "result=" + result +
                '}';
    }
}
