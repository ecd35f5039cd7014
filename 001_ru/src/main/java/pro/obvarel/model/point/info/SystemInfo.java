/*
 * Snapshot of a point's hardware and operating system: OS and kernel versions, CPU model and core
 * count, motherboard model and serial, free disk space in megabytes, RAM size, and the list of
 * attached displays. Gson names each field by @SerializedName, and every field except displayInfos
 * also carries an @Schema description for the OpenAPI model. The constructor is the only code that
 * assigns the fields and toString is the only other method; the nested DisplayInfo entries are
 * rendered through their own toString.
 */
package pro.obvarel.model.point.info;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(description = "Информация о железе")
public class SystemInfo {

    /**
     * Версия ОС
     */
    @Schema(description = "Версия OS.", requiredMode = Schema.RequiredMode.REQUIRED,
            example = "Fedora 31")
    @SerializedName("osVersion")
    private String osVersion;


    /**
     * Версия ядра
     */
    @Schema(description = "Версия ядра", requiredMode = Schema.RequiredMode.REQUIRED,
            example = "1.2.6")
    @SerializedName("kernelVersion")
    private String kernelVersion;

    /**
     * Модель процессора
     */
    @Schema(description = "Модель процессора", requiredMode = Schema.RequiredMode.REQUIRED,
            example = "Intel core i7")
    @SerializedName("cpuModel")
    private String cpuModel;


    /**
     * Количество ядер процессора
     */
    @Schema(description = "Количество ядер процессора", requiredMode = Schema.RequiredMode.REQUIRED,
            example = "8")
    @SerializedName("cpuCoreCount")
    private int cpuCoreCount;


    /**
     * Модель материнской платы
     */
    @Schema(description = "Модель материнской платы", requiredMode = Schema.RequiredMode.REQUIRED,
            example = "GIGABYTE B450M S2H")
    @SerializedName("mbModel")
    private String mbModel;


    /**
     * Серийный номер материнской платы
     */
    @Schema(description = "Серийный номер материнской платы", requiredMode = Schema.RequiredMode.REQUIRED,
            example = "132456789")
    @SerializedName("mbSerial")
    private String mbSerial;


    /**
     * Объем свободного места в Mb
     */
    @Schema(description = "Объем свободного места в Mb", requiredMode = Schema.RequiredMode.REQUIRED,
            example = "15646")
    @SerializedName("freeDiskSpace")
    private int freeDiskSpace;


    /**
     * Объем оперативной памяти
     */
    @Schema(description = "Объем свободного места в Mb", requiredMode = Schema.RequiredMode.REQUIRED,
            example = "32000")
    @SerializedName("ramSize")
    private int ramSize;


    /**
     * Holds the caller's list reference directly, so adding or removing displays in that list
     * afterwards changes this object too; a null list is accepted and prints as null.
     */
    @SerializedName("displayInfos")
    private List<DisplayInfo> displayInfos;


    /**
     * Takes all nine values positionally; mbModel and mbSerial are adjacent strings, as are the
     * ints freeDiskSpace and ramSize, so swapping either pair still compiles without error.
     */
    public SystemInfo(String osVersion, String kernelVersion, String cpuModel, int cpuCoreCount, String mbModel,
                      String mbSerial, int freeDiskSpace, int ramSize, List<DisplayInfo> displayInfos) {
        this.osVersion = osVersion;
        this.kernelVersion = kernelVersion;
        this.cpuModel = cpuModel;
        this.cpuCoreCount = cpuCoreCount;
        this.mbModel = mbModel;
        this.mbSerial = mbSerial;
        this.freeDiskSpace = freeDiskSpace;
        this.ramSize = ramSize;
        this.displayInfos = displayInfos;
    }

    /**
     * displayInfos is appended via List.toString, which calls DisplayInfo.toString on each
     * element, giving for example displayInfos=[DisplayInfoDto{displayId='/Display0', width=1920,
     * ...}].
     */
    @Override
    public String toString() {
        return "SystemInfoDto{" +
                "osVersion='" + osVersion + '\'' +
                ", kernelVersion='" + kernelVersion + '\'' +
                ", cpuModel='" + cpuModel + '\'' +
                ", cpuCoreCount=" + cpuCoreCount +
                ", mbModel='" + mbModel + '\'' +
                ", mbSerial='" + mbSerial + '\'' +
                ", freeDiskSpace=" + freeDiskSpace +
                ", ramSize=" + ramSize +
                ", displayInfos=" + displayInfos +
                '}';
    }
}
