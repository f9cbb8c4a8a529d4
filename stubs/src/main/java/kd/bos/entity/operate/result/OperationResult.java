// Stand-in of the platform's kd.bos.entity.operate.result.OperationResult, written for this module: the objects an operation completed and the errors it found.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    /** Records an error about the object with that pk; the operation then leaves the object out. */
    public void addValidateError(Object pkValue, String message) {
        List<ValidateResult> results = validateResult.getValidateErrors();
        if (results.isEmpty()) {
            results.add(new ValidateResult());
        }
        results.get(0).getAllErrorInfo().add(new OperateErrorInfo(pkValue, message));
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> infos = new ArrayList<>();
        for (ValidateResult result : validateResult.getValidateErrors()) {
            infos.addAll(result.getAllErrorInfo());
        }
        return infos;
    }

    public boolean isSuccess() {
        return getAllErrorOrValidateInfo().isEmpty();
    }

    /** The error messages joined by ";", or null without errors. */
    public String getMessage() {
        StringJoiner message = new StringJoiner(";");
        for (IOperateInfo info : getAllErrorOrValidateInfo()) {
            message.add(info.getMessage());
        }
        return message.length() == 0 ? null : message.toString();
    }
}
