/*
 * Holds the active video filter and decides, video by video, whether it is shown. A filter type
 * code plus the selected product, industry and free-text fields describe the filter; the language
 * id is kept separately. Each filterBy method changes the type according to the current type, so
 * product and industry, or what's-new and product, can combine, while other choices start over.
 * Each one then sends an analytics event and rebuilds the caption through updateFilterText.
 * isVideoMatchesFilter applies the current state to one video, and findCurrentFilterString turns
 * the same state into the caption text. The class is Serializable, so the whole filter state can
 * be stored and restored as one object.
 */
package com.zalvivan.delcamlzandroid.view;

import com.zalvivan.delcamlzandroid.modelobjects.RJDMCategoryModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMIndustryModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMLanguageTextList;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMVideoModel;
import com.zalvivan.delcamlzandroid.utils.RJDMUtils;

import java.io.Serializable;

//-------------------------------------------------------------------------------------------
public class RJDMViewFilterCriteria implements Serializable  {
    
    // -------------------------------------------------------------------------
    // Public Properties
    // -------------------------------------------------------------------------
    
    // List of the different sorts of filters we can have
    public static int FILTER_TYPE_NONE = 1;
    /**
     * Plain int codes compared with ==; m_TypeOfFilter always holds one of these.
     */
    public static int FILTER_TYPE_FAVOURITES = 2;
    public static int FILTER_TYPE_FREE_TEXT = 3;
    public static int FILTER_TYPE_PRODUCT_SELECTION = 4;
    public static int FILTER_TYPE_INDUSTRY_SELECTION = 5;
    public static int FILTER_TYPE_TUTORIALS = 6;
    public static int FILTER_TYPE_INDUSTRY_AND_PRODUCT_SELECTION = 7;
    public static int FILTER_TYPE_TUTORIALS_AND_PRODUCT_SELECTION = 8;
    
    // The sort of filter which is currently active.
    public int m_TypeOfFilter;
    
    // About our current filter
    public String m_selectedProductId;
    public String m_selectedVideoTypeId;
    public String m_selectedIndustryId;
    public String m_freeTextSearch;
    /**
     * localClearAll never resets the language, so it stays in place across every filter change.
     */
    public Integer m_selectedLanguageId;
    
    // -------------------------------------------------------------------------
    // Public Methods
    // -------------------------------------------------------------------------
    public RJDMViewFilterCriteria() {
        // A new criteria object starts with no filter, all selections null and English as the
        // language.
        localClearAll();
        m_TypeOfFilter = RJDMViewFilterCriteria.FILTER_TYPE_NONE;
        m_selectedLanguageId = RJDMLanguageTextList.LANGUAGE_ENGLISH;
    }
    
    // -------------------------------------------------------------------------
    // Update the current filter to display all the users favourite videos
    public void filterShowFavourites(RJDMViewController argMainController)
    {
        // Favourites replaces any other filter, so the old product, industry and text selections
        // are dropped.
        localClearAll();
        m_TypeOfFilter = RJDMViewFilterCriteria.FILTER_TYPE_FAVOURITES;
        
        updateFilterText(argMainController);
        
        RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_FILTER, "Favourites", "Favourites", 1);
    }
    
    // -------------------------------------------------------------------------
    // Update the current filter to display only the what's new videos
    public void filterWhatsNew(RJDMViewController argMainController)
    {
    	// When a product is already selected, what's new is added to it and the product id is
    	// kept. For example, type 4 with product P becomes type 8 with P. Any other type starts
    	// over as plain tutorials.
    	if ((m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_PRODUCT_SELECTION) || (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_TUTORIALS_AND_PRODUCT_SELECTION))
    	{
    		m_TypeOfFilter = RJDMViewFilterCriteria.FILTER_TYPE_TUTORIALS_AND_PRODUCT_SELECTION;
    		
    		updateFilterText(argMainController);
    		
    		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_FILTER, "Tutorials and Product Id", this.m_selectedProductId, 1);
    	}
    	else
    	{  	
    		// Clearing here drops any industry or text selection, because what's new combines only
    		// with a product.
    		localClearAll();
    		m_TypeOfFilter = RJDMViewFilterCriteria.FILTER_TYPE_TUTORIALS;
    		
    		updateFilterText(argMainController);
    		
    		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_FILTER, "Tutorials", "Tutorials", 1);
    	}
    }
    
    // -------------------------------------------------------------------------
    // Update the current filter language id
    public void filterByLanguageId(RJDMViewController argMainController, Integer argLanguageId)
    {
    	// Only the id is stored. The type and caption are left alone, so the new language applies
    	// the next time isVideoMatchesFilter runs.
    	m_selectedLanguageId = argLanguageId;
    }
    
    // -------------------------------------------------------------------------
    // Update the current filter to display only videos linked to the specified product id
    public void filterByProductId(RJDMViewController argMainController, String argProductId)
    {
    	// If we have a "what's new" filter applied, then it has priority so keep it there
    	if ((m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_TUTORIALS) || (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_TUTORIALS_AND_PRODUCT_SELECTION))
    	{
    		// Only the product id is replaced. The what's-new part is kept, so picking a second
    		// product swaps it within type 8.
    		m_TypeOfFilter = RJDMViewFilterCriteria.FILTER_TYPE_TUTORIALS_AND_PRODUCT_SELECTION;
    		this.m_selectedProductId = argProductId;
    		
    		updateFilterText(argMainController);
    		
    		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_FILTER, "Tutorials and Product Id", this.m_selectedProductId, 1);
    	}
    	else if ((m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_INDUSTRY_SELECTION) || (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_INDUSTRY_AND_PRODUCT_SELECTION))
    	{
    		m_TypeOfFilter = RJDMViewFilterCriteria.FILTER_TYPE_INDUSTRY_AND_PRODUCT_SELECTION;
    		this.m_selectedProductId = argProductId;
    		
    		updateFilterText(argMainController);
    		
    		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_FILTER, "Product and Industry Id", this.m_selectedProductId + " - " + this.m_selectedIndustryId, 1);
    	}
    	else
    	{
    		// Clear everything
    		localClearAll();

    		// From none, favourites, free text or product alone, the new product replaces
    		// everything.
    		m_TypeOfFilter = RJDMViewFilterCriteria.FILTER_TYPE_PRODUCT_SELECTION;
    		m_selectedProductId = argProductId;
    		
    		updateFilterText(argMainController);
    		
    		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_FILTER, "Product Id", argProductId, 1);
    	}
    }
    
    // -------------------------------------------------------------------------
    // Update the current filter to display only videos linked to the specified industry id
    public void filterByIndustryId(RJDMViewController argMainController, String argIndustryId)
    {
    	// A product already chosen is kept alongside the industry. From type 8, by contrast, the
    	// else branch clears everything, so type 8 with product P becomes type 5 with no product.
    	if ((m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_PRODUCT_SELECTION) || (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_INDUSTRY_AND_PRODUCT_SELECTION))
    	{
    		m_TypeOfFilter = RJDMViewFilterCriteria.FILTER_TYPE_INDUSTRY_AND_PRODUCT_SELECTION;
    		m_selectedIndustryId = argIndustryId;
    		
    		updateFilterText(argMainController);
    		
    		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_FILTER, "Product and Industry Id", this.m_selectedProductId + " - " + argIndustryId, 1);
    	}
    	else
    	{
    		// Clear everything
    		localClearAll();

    		m_TypeOfFilter = RJDMViewFilterCriteria.FILTER_TYPE_INDUSTRY_SELECTION;
    		m_selectedIndustryId = argIndustryId;
    		
    		updateFilterText(argMainController);
    		
    		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_FILTER, "Industry Id", argIndustryId, 1);
    	}
    }
    
    // -------------------------------------------------------------------------
    // Update the current filter to display only videos which match the specified free text
    public void filterByFreeText(RJDMViewController argMainController, String argFreeText)
    {
        // Clear everything
        localClearAll();

        // Free text never combines with another filter; it always starts from a cleared state.
        m_TypeOfFilter = RJDMViewFilterCriteria.FILTER_TYPE_FREE_TEXT;
        
        m_freeTextSearch = argFreeText;
        
        updateFilterText(argMainController);
        
        RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_FILTER, "Free Text", argFreeText, 1);
    }
    
    // -------------------------------------------------------------------------
    // Resets all the filter properties to nothing
    public void localClearAll()
    {
        // Only the selection fields are reset. Callers set m_TypeOfFilter themselves afterwards.
        m_freeTextSearch = null;
        m_selectedProductId = null;
        m_selectedVideoTypeId = null;
        m_selectedIndustryId = null;
    }
    
    // -------------------------------------------------------------------------
    // Reset all filter properties
	public void clearAllFilters(RJDMViewController argMainController)
	{
		localClearAll();
		// Type NONE makes updateFilterText hide the close button.
		m_TypeOfFilter = RJDMViewFilterCriteria.FILTER_TYPE_NONE;
		
		updateFilterText(argMainController);
		
		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_FILTER, "Clear", "Clear", 1);
	}
	
	// -------------------------------------------------------------------------
	// Looks at the current filter and returns if the supplied video should be displayed
	public boolean isVideoMatchesFilter(RJDMVideoModel argVideoModel)
	{
		boolean shouldVideoBeDisplayed = false;
		
		// The language check comes first, so a video with no version in the selected language is
		// hidden under every filter type, including none.
		boolean isAvailableInLang = argVideoModel.videoAvailableInLanguage(m_selectedLanguageId);
		
		if (isAvailableInLang)
		{
			if (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_FAVOURITES)
			{
				shouldVideoBeDisplayed = argVideoModel.isVideoInFavourites;
			}
			else if (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_INDUSTRY_AND_PRODUCT_SELECTION)
			{
				boolean isMatchesProduct = argVideoModel.isVideoLinkedToProduct(m_selectedProductId);
				boolean isMatchesIndustry = argVideoModel.isVideoLinkedToIndustry(m_selectedIndustryId);
				// The non-short-circuit & runs both lookups before combining them; the result is
				// true only if the video matches both the product and the industry.
				shouldVideoBeDisplayed = (isMatchesProduct &  isMatchesIndustry);
			}
			else if (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_TUTORIALS_AND_PRODUCT_SELECTION)
			{
				boolean isMatchesWhatsNew = argVideoModel.isWhatsNew();
				boolean isMatchesProduct = argVideoModel.isVideoLinkedToProduct(m_selectedProductId);
				shouldVideoBeDisplayed = (isMatchesWhatsNew &  isMatchesProduct);
			}
			else if (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_PRODUCT_SELECTION)
			{
				shouldVideoBeDisplayed = argVideoModel.isVideoLinkedToProduct(m_selectedProductId);
			}
			else if (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_INDUSTRY_SELECTION)
			{
				shouldVideoBeDisplayed = argVideoModel.isVideoLinkedToIndustry(m_selectedIndustryId);
			}
			else if (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_TUTORIALS)
			{
				shouldVideoBeDisplayed = argVideoModel.isWhatsNew();
			}
			else if (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_FREE_TEXT)
			{
				shouldVideoBeDisplayed = argVideoModel.isMatchesFreeText(m_freeTextSearch);
			}
			else
			{
				// NONE, and any code not listed above, shows every video that passed the language
				// check.
				shouldVideoBeDisplayed = true;
			}
		}
		return shouldVideoBeDisplayed;
	}
	
    // -------------------------------------------------------------------------
    // Returns a string describing what the current filter is
	public String findCurrentFilterString()
	{
		String returnValue = "";
		
		// The caption is this label followed directly by the content, with nothing added between
		// them.
		String filterLabel = RJDMUtils.getTranslatedMessage("message.Filter");
		String filterContent = "";
		
		if (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_FAVOURITES)
		{
			filterContent = RJDMUtils.getTranslatedMessage("message.FilterFavourites");
		}
		else if (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_INDUSTRY_AND_PRODUCT_SELECTION)
		{
	        RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
	        // The selected ids must resolve to models in the shared model, because the localized
	        // names are read from the results without a check.
	        RJDMCategoryModel product = sharedModel.findProductModel(m_selectedProductId);
	        RJDMIndustryModel industry = sharedModel.findIndustryModel(m_selectedIndustryId);
	        
	        filterContent = product.getLocalizedProductName() + ", " + industry.getLocalizedIndustryName();
		}
		else if (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_TUTORIALS_AND_PRODUCT_SELECTION)
		{
	        RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
	        String tutorialsText =  RJDMUtils.getTranslatedMessage("message.FilterWhatsNew");
	        RJDMCategoryModel product = sharedModel.findProductModel(m_selectedProductId);
	        
	        filterContent = tutorialsText + ", " + product.getLocalizedProductName();
		}
		else if (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_PRODUCT_SELECTION)
		{
	        RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
	        RJDMCategoryModel product = sharedModel.findProductModel(m_selectedProductId);
	        
	        filterContent = product.getLocalizedProductName();
		}
		else if (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_INDUSTRY_SELECTION)
		{
	        RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
	        RJDMIndustryModel industry = sharedModel.findIndustryModel(m_selectedIndustryId);
	        
	        filterContent = industry.getLocalizedIndustryName();
		}
		else if (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_FREE_TEXT)
		{
			filterContent = RJDMUtils.getTranslatedMessage("message.FilterFreeText");
			
			// For example, a search for "drill" gives the translated free-text label, then " -
			// drill".
			filterContent = filterContent + " - " + m_freeTextSearch;
		}
		else if (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_TUTORIALS)
		{
			filterContent = RJDMUtils.getTranslatedMessage("message.FilterWhatsNew");
		}
		else
		{
			filterContent = RJDMUtils.getTranslatedMessage("message.None");
		}
		
		// The text is rebuilt from the current state on each call, so it follows the language of
		// the translated messages at that moment.
		returnValue = filterLabel + filterContent;
		
		return returnValue;
	}
    
    // -------------------------------------------------------------------------
    // Tells the main view controller to display the filter text
    public void updateFilterText(RJDMViewController argMainController)
    {
    	// The close button is shown for every filter type except none.
    	boolean hideFilterButton = (m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_NONE);
    	
    	String filterString = findCurrentFilterString();
        
    	// With a null controller the caption is still computed, but nothing is displayed.
    	if (argMainController != null)
    	{
    		argMainController.updateFilterText(filterString, hideFilterButton); 
    	}
    }
}
