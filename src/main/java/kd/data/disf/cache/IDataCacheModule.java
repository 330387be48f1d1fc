/*
 * Lists the cache modules, each carrying an integer code that DistributeCache uses as an array
 * index and that getIDataCacheModuleByIntCode maps back to the constant.
 */
package kd.data.disf.cache;

public enum IDataCacheModule {
    FSA(0),
    RSA(1),
    SDD(2),
    EBA(3),
    PA(4);

    int code;

    IDataCacheModule(int code) {
        this.code = code;
    }

    public int getCode(){
        return code;
    }

    public IDataCacheModule getIDataCacheModuleByIntCode(int code){
        switch(code){
            case 0:
                return FSA;
            case 1:
                return RSA;
            case 2:
                return SDD;
            case 3:
                return EBA;
            case 4:
                return PA;
            // Codes outside 0 to 4 map to null.
            default: return null;
        }
    }
}
