/*
 * Wraps the list of fiscalization records for a sale. The constructor passes the list to
 * Preconditions.requireNonEmpty before storing it, and the getter and toString expose that same
 * list reference.
 */
package pro.obvarel.model2.sale;

import java.util.List;

import proguard.annotation.Keep;

import pro.obvarel.util2.Preconditions;

import ru.ralriro.model.hardware.FiscalizationDto;

@Keep
public class FiscalizationsDto {

	private final List<FiscalizationDto> fiscalizations;

	public FiscalizationsDto(final List<FiscalizationDto> fiscalizations) {
		Preconditions.requireNonEmpty(fiscalizations, "fiscalizations");
		this.fiscalizations = fiscalizations;
	}

	public List<FiscalizationDto> getFiscalizations() {
		return this.fiscalizations;
	}

	@Override
	public String toString() {
		return "FiscalizationsDto(fiscalizations=" + this.getFiscalizations() + ")";
	}
}
