package ai.pridetor.data.model;

/**
 * The token endpoint's answer: {"status":200,"message":"...","data":{"astk":"<token>"}}, or a
 * status other than 200 with the reason in message and no data.
 */
public class DeviceInfoResponse {
    public int status;
    public String message;
    public Data data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        // The request token.
        public String astk;

        public String getAstk() {
            return astk;
        }
    }
}
