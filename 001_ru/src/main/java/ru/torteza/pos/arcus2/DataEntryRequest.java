package ru.torteza.pos.arcus2;

/**
 * Pin pad request for data entry: the prompt and the proposed text.
 */
class DataEntryRequest
{
    private final String prompt;
    private final String text;

    DataEntryRequest(final String prompt, final String text)
    {
        this.prompt = prompt;
        this.text = text;
    }

    String getText()
    {
        return text;
    }

    @Override
    public String toString()
    {
        return "DataEntryRequest{" + "prompt='" + prompt + '\'' + ", text='" + text + '\'' + '}';
    }
}
