package ru.evritro.tools.transfer;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.profile.Record;

/**
 * Класс-обертка для сериализации данных записи в файле АЕФС или БДЭС.
 */
public class TransferRecordHex
{
	private String	recordNumber;
	private String	SFI;
	private String	recordValue;

	/**
	 * All fields stay null until they are set.
	 */
	public TransferRecordHex()
	{
	}

	public TransferRecordHex(final byte recordNumber, final byte SFI, final byte[] recordValue)
	{
		// The array is hexified here, and the two byte values are hexified in the next
		// constructor.
		this(recordNumber, SFI, HexString.hexify(recordValue));
	}

	public TransferRecordHex(final byte recordNumber, final byte SFI, final String recordValue)
	{
		this(HexString.hexify(recordNumber), HexString.hexify(SFI), recordValue);
	}

	/**
	 * Конструктор.
	 * 
	 * @param recordNumber
	 *          номер записи
	 * @param SFI
	 *          Short File Identifier
	 * @param recordValue
	 *          содержимое записи в соответствии со спецификацией EMV
	 */
	public TransferRecordHex(final String recordNumber, final String SFI, final String recordValue)
	{
		this.recordNumber = recordNumber;
		this.SFI = SFI;
		this.recordValue = recordValue;
	}

	/**
	 * Создает инстанс {@link Record} из текущих параметров.
	 * 
	 * @return {@link Record}.
	 * @throws TransferException
	 */
	public Record createInstanceRecord() throws TransferException
	{
		try
		{
			// recordNumber and SFI must be hex text that fits a signed byte, for example "0A" but
			// not "80". Anything else, a null string included, fails to parse. That failure is
			// reported as TransferException with the original cause attached.
			return new Record(Byte.parseByte(recordNumber, 16), Byte.parseByte(SFI, 16), HexString.parseHexString(recordValue));
		} catch (final Throwable t)
		{
			throw new TransferException("Fail to create Record instance", t);
		}
	}

	public String getRecordNumber()
	{
		return recordNumber;
	}

	public String getRecordValue()
	{
		return recordValue;
	}

	public String getSFI()
	{
		return SFI;
	}

	public void setRecordNumber(final String recordNumber)
	{
		this.recordNumber = recordNumber;
	}

	public void setRecordValue(final String recordValue)
	{
		this.recordValue = recordValue;
	}

	public void setSFI(final String sFI)
	{
		SFI = sFI;
	}
}
